/*
 * Response model for withdrawing to a bank card. The head comes from BaseRes; Body describes the
 * account (balance, quotas, verification and binding flags, names, display text) and holds a list
 * of Card entries. Every getter here returns an empty string or empty list in place of null, so
 * callers can read fields without their own null checks.
 */
package com.valnolor.cpb.cpbBalance;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 提现到银行卡
 *
 */
public class RequestWithdrawRes2 extends BaseRes {

    private static final long serialVersionUID = 7636322114680445297L;

    private Body body;

    /**
     * When no body was set, a new empty Body is returned on every call and not stored in the
     * field, so values set on it are lost and this response stays without a body.
     */
    public Body getBody() {
        return body == null ? new Body() : body;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 925242791875541220L;

        private String balance;
        /**
         * cardList is public, so reading the field directly can give null; getCardList is the path
         * that substitutes a new empty list.
         */
        public ArrayList<Card> cardList;
        /**
         * These int flags have no accessors and stay 0 until assigned.
         */
        public int certified;
        public int count;
        public int memberStatus;
        /**
         * Quotas are kept as strings; an unset quota reads as "" through its getter, so code that
         * parses it as a number still needs an empty check first.
         */
        private String minQuota, quota;
        public int mobileBinded;
        private String showInfo;
        private String toAccountTime;
        private String trueName;
        private String wbNickName;

        public String getBalance() {
            return balance == null ? "" : balance;
        }

        public ArrayList<Card> getCardList() {
            return cardList == null ? new ArrayList<Card>() : cardList;
        }

        public String getMinQuota() {
            return minQuota == null ? "" : minQuota;
        }

        public String getQuota() {
            return quota == null ? "" : quota;
        }

        public String getShowInfo() {
            return showInfo == null ? "" : showInfo;
        }

        public String getToAccountTime() {
            return toAccountTime == null ? "" : toAccountTime;
        }

        public String getTrueName() {
            return trueName == null ? "" : trueName;
        }

        public String getWbNickName() {
            return wbNickName == null ? "" : wbNickName;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setCardList(ArrayList<Card> cardList) {
            this.cardList = cardList;
        }

        public void setMinQuota(String minQuota) {
            this.minQuota = minQuota;
        }

        public void setQuota(String quota) {
            this.quota = quota;
        }

        public void setShowInfo(String showInfo) {
            this.showInfo = showInfo;
        }

        public void setToAccountTime(String toAccountTime) {
            this.toAccountTime = toAccountTime;
        }

        public void setTrueName(String trueName) {
            this.trueName = trueName;
        }

        public void setWbNickName(String wbNickName) {
            this.wbNickName = wbNickName;
        }

    }

    /**
     * One bank card entry of Body's cardList; like Body, its getters map null to "".
     */
    public static class Card implements Serializable {
        private static final long serialVersionUID = -2346438983718136252L;

        private String balance;
        private String bankCode;
        private String cardId;
        private String last;
        private String showInfo;

        public String getBalance() {
            return balance == null ? "" : balance;
        }

        public String getBankCode() {
            return bankCode == null ? "" : bankCode;
        }

        public String getCardId() {
            return cardId == null ? "" : cardId;
        }

        public String getLast() {
            return last == null ? "" : last;
        }

        public String getShowInfo() {
            return showInfo == null ? "" : showInfo;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setLast(String last) {
            this.last = last;
        }

        public void setShowInfo(String showInfo) {
            this.showInfo = showInfo;
        }
    }
}
