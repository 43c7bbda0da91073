/*
 * A plain holder for one message: title and body text, start and end date strings, a numeric
 * version value, a platform string and two blocking flags, all read and written through getters
 * and setters. Only hasValidDate has any logic, and it tests a string passed in by the caller
 * rather than the object's own fields.
 */
package com.cytario.washoeeats.universalmessaging;

public class AppSecret {

        public String title ;
        public String message ;
        public String startDate ;
        public String endDate ;
        /**
         * These four fields have no access modifier, so only code in this package can reach them
         * directly. Everything else goes through the accessors below. Until set, they default to
         * 0, null and false.
         */
        double versionCheck = 0 ;
        String platform ;
        boolean blockingCall = false ;
        boolean blockingCallVersionCheck = false ;

        /**
         * title and message become empty strings, while startDate, endDate and platform stay null.
         */
        public AppSecret(){
                this.title = "" ;
                this.message = "" ;
        }

        /**
         * platform and blockingCallVersionCheck are not set here, so they stay null and false
         * until their setters are called.
         */
        public AppSecret( String title, String message, String startDate, String endDate,
                                 double versionCheck, boolean blockingCall){
                this.title = title;
                this.message = message;
                this.startDate = startDate;
                this.endDate = endDate;
                this.versionCheck = versionCheck ;
                this.blockingCall = blockingCall ;
        }

        public String getTitle() {
                return title;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public String getMessage() {
                return message;
        }

        public void setMessage(String message) {
                this.message = message;
        }

        public String getStartDate() {
                return startDate;
        }

        public void setStartDate(String startDate) {
                this.startDate = startDate;
        }

        public String getEndDate() {
                return endDate;
        }

        public void setEndDate(String endDate) {
                this.endDate = endDate;
        }

        public double getVersionCheck() {
                return versionCheck;
        }

        public void setVersionCheck(double versionCheck) {
                this.versionCheck = versionCheck;
        }

        public boolean isBlockingCall() {
                return blockingCall;
        }

        public void setBlockingCall(boolean blockingCall) {
                this.blockingCall = blockingCall;
        }

        public boolean isBlockingCallVersionCheck() {
                return blockingCallVersionCheck;
        }

        public void setBlockingCallVersionCheck(boolean blockingCallVersionCheck) {
                this.blockingCallVersionCheck = blockingCallVersionCheck;
        }

        public String getPlatform() {
                return platform;
        }

        public void setPlatform(String platform) {
                this.platform = platform;
        }

        /**
         * Checks presence only: null or "" gives false, and any other text gives true, even " " or
         * a value that is not a date.
         */
        public boolean hasValidDate(String date){
                if (date == null || date.isEmpty()){
                        return false;
                }
                return true;
        }

}
