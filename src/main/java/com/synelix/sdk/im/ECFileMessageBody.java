/*
 * Message body describing a file attachment: its name, local and remote locations, extension,
 * length, download and chunk flags, and thumbnail location. Plain setters fill it, and Android
 * Parcel support writes and reads every field in one fixed order. Subclasses that extend the
 * parcel, such as the voice body, call the super write and read first and append their own fields
 * after these.
 */
package com.synelix.sdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 文件消息体
 * 
 */
public class ECFileMessageBody extends ECMessageBody {

	/**
	 * 文件名(含文件后缀)
	 */
	String fileName;
	/**
	 * 文件本地地址
	 */
	String localUrl;
	/**
	 * 文件在服务器上的地址
	 */
	String remoteUrl;
	/**
	 * 文件扩展名
	 */
	String fileExt;
	/**
	 * 文件总长度
	 */
	long length;
	/**
	 * 标识文件是否已下载
	 */
	boolean downloaded;
	/**
	 * 标记消息消息体是否被拆分为多个消息
	 */
	boolean isChunk;
	/**
	 * 缩略图地址
	 */
	String thumbnailFileUrl;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * 获取附件长度
	 * 
	 * @return
	 */
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public boolean isChunk() {
		return isChunk;
	}

	public void setChunk(boolean isChunk) {
		this.isChunk = isChunk;
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @return
	 */
	public String getFileExt() {
		return this.fileExt;
	}

	/**
	 * 设置文件扩展名
	 * 
	 * @param fileExt
	 */
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	/**
	 * 获取视频缩略图
	 * @return
	 */
	public String getThumbnailFileUrl() {
		return thumbnailFileUrl;
	}
	
	/**
	 * 设置视频缩略图
	 * @param thumbnailFileUrl
	 */
	public void setThumbnailFileUrl(String thumbnailFileUrl) {
		this.thumbnailFileUrl = thumbnailFileUrl;
	}

	/**
	 * The public no-argument constructor leaves every field at its default: null strings, zero
	 * length and both flags false.
	 */
	public ECFileMessageBody() {
	}

	public void setDownloadCallback() {

	}

	@Override
	public String toString() {
		// Lists all eight fields in one line for logging; null strings print as "null".
		return "ECFileMessageBody [fileName=" + fileName + ", localUrl="
				+ localUrl + ", remoteUrl=" + remoteUrl + ", fileExt="
				+ fileExt + ", length=" + length + ", downloaded=" + downloaded
				+ ", isChunk=" + isChunk + ", thumbnailFileUrl="
				+ thumbnailFileUrl + "]";
	}

	/**
	 * Android finds this static field to rebuild instances from a parcel; it delegates to the
	 * protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ECFileMessageBody> CREATOR = new Parcelable.Creator<ECFileMessageBody>() {
		@Override
		public ECFileMessageBody createFromParcel(Parcel source) {
			return new ECFileMessageBody(source);
		}

		@Override
		public ECFileMessageBody[] newArray(int size) {
			return new ECFileMessageBody[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing the order on only
	 * one side would load values into the wrong fields; any nonzero flag byte reads back as true.
	 */
	protected ECFileMessageBody(Parcel source) {
		fileName = source.readString();
		localUrl = source.readString();
		remoteUrl = source.readString();
		fileExt = source.readString();
		length = source.readLong();
		downloaded = source.readByte() != 0;
		isChunk = source.readByte() != 0;
		thumbnailFileUrl = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(fileExt);
		dest.writeLong(length);
		// Booleans are stored as single bytes, 1 for true and 0 for false, because the reader
		// tests each byte against zero.
		dest.writeByte((byte) (downloaded ? 1 : 0));
		dest.writeByte((byte) (isChunk ? 1 : 0));
		dest.writeString(thumbnailFileUrl);
	}
	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds only strings, a long and bytes, with no file
		// descriptors.
		return 0;
	}

}
