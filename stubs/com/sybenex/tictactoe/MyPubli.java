/*
 * Stand-in for the MyPubli advertising and remote-settings service, which is not rebuilt here:
 * it keeps the values it is given, answers INIT_PUBLICITAT at once and shows no advertisement.
 * It answers no upgrade needed, no new package and the default banner network, unless a test
 * sets other answers with MyPubli.answer before the activity starts.
 */
package com.sybenex.tictactoe;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

public class MyPubli {

    private static boolean needUpgrade = false;
    private static String newPackage = null;
    private static Integer bannerNetwork = null;

    /**
     * Sets what the service answers from now on; a null network keeps the default one.
     */
    public static void answer(boolean upgrade, String packageName, Integer network) {
        needUpgrade = upgrade;
        newPackage = packageName;
        bannerNetwork = network;
    }

    public interface PubliInterface {

        public void onHandle(AppParams appParams, String action, String value);

    }

    public static class AppParams {

        private Activity activity;
        private String packageName;
        private String admobBannerId;
        private int defaultBannerNetwork = 0;
        private String developer;
        private String selfPromotion;
        private ViewGroup surface;

        public AppParams(Activity activity, String packageName) {
            this.activity = activity;
            this.packageName = packageName;
        }

        public void setAdmobBannerId(String admobBannerId) { this.admobBannerId = admobBannerId; }

        public void setDefaultBannerNetwork(int network) { this.defaultBannerNetwork = network; }

        public void setDeveloper(String developer) { this.developer = developer; }

        public void setSelfPromotion(String selfPromotion) { this.selfPromotion = selfPromotion; }

        public void setSurface(ViewGroup surface) { this.surface = surface; }

        public void init() {
            ((PubliInterface) activity).onHandle(this, "INIT_PUBLICITAT", null);
        }

        public boolean getNeedUpgrade() { return needUpgrade; }

        public boolean getNeedNewPackage() { return newPackage != null; }

        public String getNewPackage() { return newPackage; }

        public int getBannerNetwork() { return bannerNetwork != null ? bannerNetwork : defaultBannerNetwork; }

        public String getAppVersionName() {
            try {
                return activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        public String getParamsAsHtml() {
            return "<b>package</b>: " + packageName + "<br>"
                    + "<b>version</b>: " + getAppVersionName() + "<br>"
                    + "<b>developer</b>: " + developer + "<br>"
                    + "<b>admob banner id</b>: " + admobBannerId + "<br>"
                    + "<b>default banner network</b>: " + defaultBannerNetwork + "<br>"
                    + "<b>banner network</b>: " + getBannerNetwork() + "<br>"
                    + "<b>self promotion</b>: " + selfPromotion + "<br>"
                    + "<b>need upgrade</b>: " + needUpgrade + "<br>"
                    + "<b>new package</b>: " + newPackage;
        }

        /**
         * Shows no advertisement.
         */
        public void loadAdvertising() {
        }

    }

}
