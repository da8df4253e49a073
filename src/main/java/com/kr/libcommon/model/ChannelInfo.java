/*
 * Plain bean of the build's publishing data: game id, numeric channel id, channel name and op, and
 * package id, each with a getter and setter. Nothing is checked; the fields stay null, or 0 for
 * channelId, until they are set.
 */
package com.kr.libcommon.model;

/**
 * Where this build of the game is published.
 */
public class ChannelInfo {
    private String gameId;
    private int channelId;
    private String channelName;
    private String channelOp;
    private String pkgId;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelOp() {
        return channelOp;
    }

    public void setChannelOp(String channelOp) {
        this.channelOp = channelOp;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }
}
