/*
 * Pending-purchase notice built on KuroBaseDialog. Callers fill in the order number, price and
 * product name through the chained setters before the view is initialised, because initView
 * formats them into resource strings once. The button closes the dialog, which in turn fires the
 * dismiss listener.
 */
package com.kr.pay.database.view;

import android.app.Activity;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ResourcesUtil;

/**
 * 支付处理中弹窗: tells the player a purchase is pending, with its order number, price and item.
 * The dismiss callback runs whenever the dialog is dismissed, by its button or by closeDialog.
 */
public class OrderQueryDialog extends KuroBaseDialog {
    /**
     * Defaults to empty strings so that an unset field prints as blank rather than "null" in the
     * formatted text.
     */
    private String mOrderNumber = "";
    private String mPrice = "";
    private String mProductName = "";

    public OrderQueryDialog(Activity activity) {
        super(activity, ResourcesUtil.getStyleId(activity, "kr_DialogTheme"));
    }

    public void setDismissCallback(Runnable dismissCallback) {
        // Replaces any earlier dismiss listener; a null callback fails only later, when the dialog
        // is dismissed.
        setOnDismissListener(dialog -> dismissCallback.run());
    }

    public OrderQueryDialog setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
        return this;
    }

    public OrderQueryDialog setPrice(String price) {
        mPrice = price;
        return this;
    }

    public OrderQueryDialog setProductName(String productName) {
        mProductName = productName;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_order_query");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView tvOrderNumber = findViewByIdRes("tv_order_number");
        // Each resource string is a format pattern with one placeholder for its value; values set
        // after initView are not shown.
        tvOrderNumber.setText(String.format(ResourcesUtil.getString(getContext(), "kr_pay_order_number"), mOrderNumber));
        TextView tvPrice = findViewByIdRes("tv_order_price");
        tvPrice.setText(String.format(ResourcesUtil.getString(getContext(), "kr_pay_order_price"), mPrice));
        TextView tvProductName = findViewByIdRes("tv_order_product");
        tvProductName.setText(String.format(ResourcesUtil.getString(getContext(), "kr_pay_order_product"), mProductName));
        findViewByIdRes("btn_order_ok").setOnClickListener(v -> closeDialog());
    }
}
