/*
 * Holds a server status code and message, plus an optional list of nested responses, and can
 * travel through an Android Parcel.
 */
package com.synelix.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.synelix.sdk.debug.ECLog4Util;

import java.util.ArrayList;

public class Response
  implements Parcelable
{
  public String statusCode;
  public String statusMsg;
  private ArrayList<? extends Response> dataList;

  public void released()
  {
    this.statusCode = null;
    this.statusMsg = null;
  }

  /**
   * Success means statusCode parses to 0. A null or non-numeric code such as "abc" counts as an
   * error, while "000000" parses to 0 and counts as success.
   */
  public boolean isError()
  {
    try
    {
      return Integer.valueOf(this.statusCode).intValue() != 0;
    } catch (Exception e) {
      return true;
    }
  }

  public String getStatusMsg()
  {
    return this.statusMsg;
  }

  /**
   * Logs only errors that have a non-empty code, so a null code counts as an error but prints
   * nothing.
   */
  public void print()
  {
    if ((isError()) && 
    		!TextUtils.isEmpty(this.statusCode)) {
      ECLog4Util.e("ECSDK", "The request failed , Cause of failed :" + this.statusMsg + "(" + this.statusCode + ")");
    }
  }

  public void setDataList(ArrayList<? extends Response> dataList)
  {
    this.dataList = dataList;
  }

  public ArrayList<? extends Response> getDataList()
  {
    return this.dataList;
  }

  public Response() {
  }

	/**
	 * Reads statusCode, then statusMsg, matching the write order in writeToParcel; dataList is
	 * never written or read, so it does not cross the parcel.
	 */
	private Response(Parcel source) {
		statusCode = source.readString();
		statusMsg = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(statusCode);
		dest.writeString(statusMsg);
	}

	public static final Creator<Response> CREATOR = new Creator<Response>() {
		public Response createFromParcel(Parcel source) {
			return new Response(source);
		}

		public Response[] newArray(int size) {
			return new Response[size];
		}
	};

}
