/*
 * Response model for the bank-card withdrawal form. Body carries the default bank, province and
 * city, a default branch list, the selectable banks and a two-level list of provinces each holding
 * its cities. All getters turn null into an empty string or a new empty list, so a reply with
 * missing sections reads as empty data rather than null.
 */
package com.valnolor.cpb.cpbBalance;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现银行卡信息，包含银行所在地区和银行列表
 */
public class WithdrawBankAreaInfo extends BaseRes {

    private static final long serialVersionUID = -2951724890928554509L;

    private Body body;

    /**
     * A missing body yields a fresh Body that is not stored, so all its getters return empty
     * values and anything set on it is discarded.
     */
    public Body getBody() {
        return body == null ? new Body() : body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body implements Serializable {

        private static final long serialVersionUID = 714989746724361928L;

        private String defaultBankCode;
        private String defaultBankName;
        private String defaultCityName;
        private String defaultProvName;
        /**
         * Read and written through getBranches and setBranches; the accessor names drop the
         * "default" prefix of the field.
         */
        private List<Branch> defaultBranches;
        /**
         * Selectable banks; each entry's needBranch value is kept as text and never parsed in this
         * class.
         */
        private ArrayList<Banks> banks;

        public ArrayList<Banks> getBanks() {
            return banks == null ? new ArrayList<Banks>() : banks;
        }

        public List<Branch> getBranches() {
            return defaultBranches == null ? new ArrayList<Branch>() : defaultBranches;
        }

        public String getDefaultBankCode() {
            return defaultBankCode == null ? "" : defaultBankCode;
        }

        public String getDefaultBankName() {
            return defaultBankName == null ? "" : defaultBankName;
        }

        public String getDefaultCityName() {
            return defaultCityName == null ? "" : defaultCityName;
        }

        public String getDefaultProvName() {
            return defaultProvName == null ? "" : defaultProvName;
        }

        /**
         * Two-level area list: each Provinces entry holds its own list of cities.
         */
        private ArrayList<Provinces> provinces;

        public ArrayList<Provinces> getProvinces() {
            return provinces == null ? new ArrayList<Provinces>() : provinces;
        }

        public void setBanks(ArrayList<Banks> banks) {
            this.banks = banks;
        }

        public void setBranches(List<Branch> defaultBranches) {
            this.defaultBranches = defaultBranches;
        }

        public void setDefaultBankCode(String defaultBankCode) {
            this.defaultBankCode = defaultBankCode;
        }

        public void setDefaultBankName(String defaultBankName) {
            this.defaultBankName = defaultBankName;
        }

        public void setDefaultCityName(String defaultCityName) {
            this.defaultCityName = defaultCityName;
        }

        public void setDefaultProvName(String defaultProvName) {
            this.defaultProvName = defaultProvName;
        }

        public void setProvinces(ArrayList<Provinces> provinces) {
            this.provinces = provinces;
        }

        /**
         * One province with its cities; getCities returns a new empty list when none were set, so
         * iterating an unset province yields no cities.
         */
        public static class Provinces implements Serializable {

            private static final long serialVersionUID = -1766587074440917705L;

            private ArrayList<Citity> cities;
            private String name;

            public ArrayList<Citity> getCities() {
                return cities == null ? new ArrayList<Citity>() : cities;
            }

            public String getName() {
                return name == null ? "" : name;
            }

            public void setCities(ArrayList<Citity> cities) {
                this.cities = cities;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * A city with only a name; being nested in Provinces, outside code refers to it as
             * Body.Provinces.Citity.
             */
            public static class Citity implements Serializable {

                private static final long serialVersionUID = 8317867450560268182L;

                private String name;

                public String getName() {
                    return name == null ? "" : name;
                }

                public void setName(String name) {
                    this.name = name;
                }

            }

        }

        /**
         * One selectable bank: code, display name and needBranch flag, all strings that read as ""
         * when unset.
         */
        public static class Banks implements Serializable {

            private static final long serialVersionUID = -628186870913602416L;

            private String code;
            private String name;
            private String needBranch;

            public String getCode() {
                return code == null ? "" : code;
            }

            public String getName() {
                return name == null ? "" : name;
            }

            public String getNeedBranch() {
                return needBranch == null ? "" : needBranch;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNeedBranch(String needBranch) {
                this.needBranch = needBranch;
            }
        }
    }

    /**
     * A bank branch with a full name and an alias; it is the element type of Body's default branch
     * list.
     */
    public static class Branch implements Serializable {

        private static final long serialVersionUID = -6226934509121412073L;

        private String aliasName;

        private String branchName;

        public String getAliasName() {
            return aliasName == null ? "" : aliasName;
        }

        public String getBranchName() {
            return branchName == null ? "" : branchName;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public void setBranchName(String branchName) {
            this.branchName = branchName;
        }

    }

}
