/*
 * A Parcelable holder for eight lists of URL strings, one list for each kind of URL handling its
 * fields name. Its only constructor fills the fields from a Parcel. readFromParcel and
 * writeToParcel move the lists as Serializable values in one fixed order, so the two methods must
 * change together. Most getters return a new empty list when a field is null, but
 * getNeedFloatingMenu and getShareEnable return the field as it is.
 */
package com.selmedor.dealer.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UrlActionData implements Parcelable {

    public ArrayList<String> getSelmedorServices() {
        if(selmedorServices == null) {
            // The empty list is new on each call and is never stored, so adding to it does not
            // change this object.
            return new ArrayList<>();
        }

        return selmedorServices;
    }

    public ArrayList<String> getInAppBrowsers() {
        if(inAppBrowsers == null) {
            return new ArrayList<>();
        }

        return inAppBrowsers;
    }

    public ArrayList<String> getExternalBrowsers() {
        if(externalBrowsers == null) {
            return new ArrayList<>();
        }

        return externalBrowsers;
    }

    public ArrayList<String> getHome() {
        if(home == null) {
            return new ArrayList<>();
        }

        return home;
    }

    public ArrayList<String> getNeedFloatingMenu() {
        // Unlike most getters here, this can return null.
        return needFloatingMenu;
    }

    public ArrayList<String> getFixNavigation() {
        if(fixNavigation == null) {
            return new ArrayList<>();
        }

        return fixNavigation;
    }

    public ArrayList<String> getHiddenNavigation() {
        if(hiddenNavigation == null) {
            return new ArrayList<>();
        }

        return hiddenNavigation;
    }

    public ArrayList<String> getShareEnable() {
        // Can also return null when the list was never set.
        return shareEnable;
    }

    /**
     * Public, so code outside the package can write it, unlike the other lists.
     */
    public ArrayList<String> selmedorServices; // 다나와 인앱브라우저 titlebar 로딩을 위한 다나와서비스
    ArrayList<String> inAppBrowsers;

    ArrayList<String> externalBrowsers; // 외부 일반브라우저 동작을 위한 설정

    ArrayList<String> home; // 홈으로 화면을 이동하는 URL

    ArrayList<String> needFloatingMenu; // floating menu 노출을 하는 URL

    ArrayList<String> fixNavigation; // 타이틀과 네비게이션을 고정하는 URL

    ArrayList<String> hiddenNavigation; // 타이틀과 네비게이션을 숨기는 URL
    ArrayList<String> shareEnable; // 공유기능을 활성화

    /**
     * Also used by CREATOR.
     */
    public UrlActionData(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public String toString() {
        return "UrlActionData{" +
                "selmedorServices=" + selmedorServices +
                ", inAppBrowsers=" + inAppBrowsers +
                ", externalBrowsers=" + externalBrowsers +
                ", home=" + home +
                ", needFloatingMenu=" + needFloatingMenu +
                ", fixNavigation=" + fixNavigation +
                ", hiddenNavigation=" + hiddenNavigation +
                ", shareEnable=" + shareEnable +
                '}';
    }

    private void readFromParcel(Parcel source) {
        // The read order must match writeToParcel exactly; swapping two lines would, for example,
        // put home URLs into externalBrowsers. A list written as null reads back as null.
        selmedorServices = (ArrayList<String>) source.readSerializable();
        inAppBrowsers = (ArrayList<String>) source.readSerializable();
        externalBrowsers = (ArrayList<String>) source.readSerializable();
        home = (ArrayList<String>) source.readSerializable();
        needFloatingMenu = (ArrayList<String>) source.readSerializable();
        fixNavigation = (ArrayList<String>) source.readSerializable();
        hiddenNavigation = (ArrayList<String>) source.readSerializable();
        shareEnable = (ArrayList<String>) source.readSerializable();
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each list is written whole as a Serializable, and null values are written too.
        dest.writeSerializable(selmedorServices);
        dest.writeSerializable(inAppBrowsers);
        dest.writeSerializable(externalBrowsers);
        dest.writeSerializable(home);
        dest.writeSerializable(needFloatingMenu);
        dest.writeSerializable(fixNavigation);
        dest.writeSerializable(hiddenNavigation);
        dest.writeSerializable(shareEnable);
    }

    public static final Creator<UrlActionData> CREATOR = new Creator<UrlActionData>() {
        @Override
        public UrlActionData createFromParcel(Parcel source) {
            return new UrlActionData(source);
        }

        @Override
        public UrlActionData[] newArray(int size) {
            // Every slot of the new array starts as null.
            return new UrlActionData[size];
        }
    };
}
