/*
 * Static helpers: an int taken from the system clock in milliseconds, and extraction of the JSON
 * text embedded in a product-details string.
 */
package com.kr.sdk.tools;

public class Common {
    public static int getCurrentSencodeTime(){
        return (int)System.currentTimeMillis();
    }

    /**
     * Returns the text between "jsonString='" and ", parsedJson=". For example,
     * "P{jsonString='{"id":1}', parsedJson=...}" yields {"id":1}. It returns null for null or
     * empty input, when either marker is missing, or when the end falls before the start, because
     * the substring exception is caught.
     */
    public static String splitProductDetails(String productDetails) {
        if (productDetails != null && !productDetails.isEmpty()) {
            try {
                int startIndex = productDetails.indexOf("jsonString='");
                if (startIndex < 0) {
                    return null;
                }

                int endIndex = productDetails.indexOf(", parsedJson=");
                if (endIndex < 0) {
                    return null;
                }

                startIndex += "jsonString='".length();

                // Drop the closing quote before ", parsedJson="
                endIndex--;
                return productDetails.substring(startIndex, endIndex);

            } catch (Exception e) {
            }
        }
        return null;
    }
}
