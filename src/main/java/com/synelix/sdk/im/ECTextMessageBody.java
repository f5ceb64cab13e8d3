/*
 * Message body holding a single text string, which is also its whole parcel form.
 */
package com.synelix.sdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 文本消息体
 * 
 */
public class ECTextMessageBody extends ECMessageBody {
    String message;

    /**
     * @param message
     */
    public ECTextMessageBody(String message) {
        super();
        this.message = message;
    }

    /**
     * 获取消息
     * 
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置消息内容
     * 
     * @param message
     *            文本内容
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // For example, the message hi prints as ECTextMessageBody:"hi", and a null message prints
        // null inside the quotes.
        return "ECTextMessageBody:\"" + message + '\"';
    }

    public static final Parcelable.Creator<ECTextMessageBody> CREATOR = new Parcelable.Creator<ECTextMessageBody>() {
        @Override
        public ECTextMessageBody createFromParcel(Parcel source) {
            return new ECTextMessageBody(source);
        }

        @Override
        public ECTextMessageBody[] newArray(int size) {
            return new ECTextMessageBody[size];
        }
    };

    /**
     * Reads back the single string that writeToParcel writes; it is reached only through CREATOR.
     */
    private ECTextMessageBody(Parcel source) {
        message = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
