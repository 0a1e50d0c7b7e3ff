package com.elsarix.extension.permissions;

public final class R {

    private R() {
    }

    public static final class string {

        public static int permissions_extensionid = 2131624076;

        private string() {
        }

    }

}
