/*
 * Runs a TCP client on its own looper thread that connects to one host, sends framed packets and
 * hands decoded incoming packets to a listener. prepare starts the thread and sets the listener;
 * connect stores the address and posts a message so that process opens the socket on that thread
 * and then blocks in its read loop until the connection ends, reconnecting after some I/O errors.
 * Every packet has a 16-byte little-endian header (length, mt, st, seqno, version, encode flags,
 * sum) followed by an optional body that may be zlib-compressed and then AES-encrypted. A random
 * AES key is created once per instance and sent in a key packet before the first sendMsg after
 * each connect, while the server's key arrives in a key packet and is used to decrypt incoming
 * bodies. All writes go through the synchronized sendPkx, which also records the last send time
 * that the heartbeat check reads.
 */
package com.mitenia.tcp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class PkxTcpClient extends Thread {
	private final static String TAG = "PkxTcpClient";
	/**
	 * Only switches on the file log in appendLog; PrintLog writes to logcat regardless.
	 */
	private boolean mIsDebug = false;
	private TcpClientListener mListener;
	private Socket mSocket;
	private InputStream mIs;
	private OutputStream mOs;
	private String mIp;
	private short mPort;
	/**
	 * Holds the 16-byte header being read: bytes 0-3 body length, 4-5 mt, 6-7 st, 8-11 seqno, 12
	 * version, 13 encode flags, 14-15 sum, all little-endian.
	 */
	private byte[] mRecvBuf = new byte[16];
	private boolean mIsConnecting = false;
	private boolean mIsStarted;
    private byte[] mLastUnsentDataCache;

	/**
	 * Looper of the client thread, saved in run so that shutdown can quit it.
	 */
	Looper mLooper;

	/**
	 * onConnected and onReceiveMsg run on the client thread; onDisconnect runs on whichever thread
	 * calls disconnect, including the client thread when process ends.
	 */
	public static interface TcpClientListener {
		void onReceiveMsg(short mt, short st, int seqno, String json,
				byte[] data);

		void onConnected();

        void onDisconnect();
	}

    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }
	private void PrintLog(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Does nothing when already connected; otherwise it remembers the address for later reconnects
	 * and asks the client thread to connect. prepare must have been called first, because the
	 * private connect waits until run has created the handler.
	 */
	public void connect(String ip, short port) {
		if (isConnected()) {
			PrintLog("is connected");
			return;
		} else {
			PrintLog("connect to " + ip);
        }
		mIp = ip;
		mPort = port;
         connect();
	}

    /**
     * Posts at most one pending connect request and then waits up to 500 ms on mLock, which
     * process notifies once the socket is open. When process calls it on the client thread, the
     * posted message cannot run until process returns, so the wait ends by timeout and spaces
     * reconnect attempts about 500 ms apart. It holds the object lock the whole time, so
     * synchronized senders wait too.
     */
    private synchronized void connect(){

        try {
            // The handler is created in run on the client thread, so a call made right after start
            // polls every 200 ms until it exists.
            while(mHandler==null){
                Thread.sleep(200);
            }
            //如果没有在消息队列中,才需要重新发送
            if(!mHandler.hasMessages(MSG_PROCESS_SOCKET)){
                mHandler.sendEmptyMessage(MSG_PROCESS_SOCKET);
                synchronized (mLock){
                    //避免请求过度频繁,一次请求设置500ms后才能继续执行
                    mLock.wait(500);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Closes the socket and both streams, printing any close errors, and nulls them so that
	 * isConnected turns false; it then tells the listener. It runs at the end of every process
	 * call, even when the socket never opened.
	 */
	public synchronized void disconnect() {
		PrintLog("disconnect");
        appendLog("disconnect");
        try {
            if (mSocket != null&&!mSocket.isClosed()) {
                mSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSocket = null;
        }
        if (mOs != null) {
			try {
				mOs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOs = null;
		}
		if (mIs != null) {
			try {
				mIs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIs = null;
		}
        mListener.onDisconnect();
    }

	/**
	 * True only when both streams are set and the socket is connected and not closed.
	 */
	private synchronized boolean isConnected() {
		return (mOs != null && mIs != null && mSocket != null
				&& mSocket.isConnected() && !mSocket.isClosed());
	}

	void appendLog(String msg) {
		// Debug only: appends a timestamped line to a log file on external storage, opening and
		// closing the file on each call; write failures are only printed.
		if (mIsDebug) {
			try {
				Date curDate = new Date();
				FileWriter fw = new FileWriter("/sdcard/.mitenia/heartBeatLog.txt",
						true);
				try {
					fw.write(curDate + ", " + msg + "\n");
				} finally {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * 定时查看当前心跳包发送时间,如果超过90s还没有发送,则发送一个心跳包
     */
	public void sendHeartBeat() {
		long curTime = System.currentTimeMillis();
		int time = (int) (curTime / 1000);
		// Seconds since the last write made by sendPkx. For example, a last send at 1000 s and a
		// current time of 1091 s give 91, which is over 90, so a heartbeat is sent. mLastSendTime
		// starts at 0, so the first check sends unless something was already written.
		int v = time - mLastSendTime;
		appendLog("check");
		if (v > 90) {
			// Sends nothing when disconnected, because sendPkx then returns false.
			boolean res = sendHeartBeatMsg();
			appendLog("send = " + res);
		}
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void run() {
		// Gives this thread a looper so that the handler created next is bound to it and process
		// runs here, not on the caller's thread.
		Looper.prepare();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_PROCESS_SOCKET)
					process();
			}
		};
		// 获取该线程的looper
		mLooper = Looper.myLooper();
		// Dispatches messages until shutdown quits the looper; while process runs its read loop,
		// no other message is handled.
		Looper.loop();
	}

	static final int MSG_PROCESS_SOCKET = 0;
	static final byte VERSION_CODE = 2;
	/**
	 * Encode-byte flags: compression sits in the high nibble (16) and encryption in the low nibble
	 * (AES 4, DES 2), so a compressed and encrypted body carries 20 (0x14).
	 */
	static final byte ENCODE_DES = 2 << 0;
	static final byte ENCODE_AES_ECB = 1 << 2;
	static final byte COMPRESS_ZLIB = 1 << 4;
	/**
	 * Sixteen bytes give an AES-128 key for PkxTcpUtil.encrypt.
	 */
	int mEkeyLen = 16;
	byte[] mEkey;
	/**
	 * Set true on each new connection so that sendMsg sends the key packet once before its data.
	 */
	boolean mIsEncryptKeyChanged = true;
	byte[] mDkey;
	/**
	 * Becomes true when a server key packet arrives; until then an incoming body flagged as AES
	 * makes process throw and reconnect.
	 */
	boolean mIsHaveDecryptKey = false;
	/**
	 * Bodies shorter than this many bytes are sent uncompressed.
	 */
	int mFireCompressMinBytes = 32;
	private Handler mHandler;
	/**
	 * Wait/notify object that links connect with the socket setup in process.
	 */
	private Object mLock = new Object();
	/**
	 * Time of the last write, in whole seconds since the epoch.
	 */
	private int mLastSendTime = 0;
    private boolean mClearLastUnsentDataCacheIfSentOK = true;

	/**
	 * 接收消息
	 */
	public void process() {
		// Runs on the client thread for the whole life of one connection: opens the socket, resets
		// key state, wakes connect, reads packets until the stream ends or fails, and disconnects
		// in the finally block.
		boolean needReConnnect = false;
		try {
			PrintLog("#TcpClient process...# ip=" + mIp);

			// Blocks the client thread until the connection is made or fails.
			mSocket = new Socket(mIp, mPort);
			mIs = mSocket.getInputStream();
			mOs = mSocket.getOutputStream();
			PrintLog("#TcpClient process,connect success...");
            appendLog("connect");
            // only an I/O error on an established connection leads to a reconnect
            needReConnnect = true;
            // A new connection needs our key sent again and the server's key received again.
            mIsEncryptKeyChanged = true;
			mIsHaveDecryptKey = false;
			// The AES key is generated once per instance with SecureRandom and kept across
			// reconnects.
			if (mEkey == null) {
				Random r = new SecureRandom();
				mEkey = new byte[mEkeyLen];
				for (int i = 0; i < mEkeyLen; ++i) {
					mEkey[i] = (byte) (r.nextInt() & 0xFF);
				}
			}
            // Wakes connect, which may be waiting up to 500 ms for this point.
            synchronized (mLock) {
                mLock.notifyAll();
            }
            // Sends made inside onConnected leave mLastUnsentDataCache as it is.
            mClearLastUnsentDataCacheIfSentOK = false;
			mListener.onConnected();
            mClearLastUnsentDataCacheIfSentOK = true;
			// readPkxhead returns -1 on end of stream or on any read error instead of throwing, so
			// both end the loop normally and needReConnnect is then cleared.
			while (PkxTcpUtil.readPkxhead(mIs, mRecvBuf) >= 0) {

				// mt and st are signed shorts, so header bytes FF FF read as -1, while 255 stays
				// 255.
				short mt = PkxTcpUtil.getMT(mRecvBuf);
				short st = PkxTcpUtil.getST(mRecvBuf);

				int pkx_len = PkxTcpUtil.getPkxLength(mRecvBuf);
				PrintLog("process receive mt=" + mt + ",st=" + st + ",pkx_len="
						+ pkx_len);
				// Packets with a zero-length body are skipped after their header is read.
				if (pkx_len > 0) {
					byte[] data = new byte[pkx_len];
					// A short body read ends the loop the same way a closed stream does.
					if (PkxTcpUtil.readPkxData(mIs, data, pkx_len) < 0) {
						break;
					}

					// handle command
					if (mt == 1 && st == 255) {
						// heart
						int sec = ((data[3] & 0xFF) * 256 * 256 * 256)
								+ ((data[2] & 0xFF) * 256 * 256)
								+ ((data[1] & 0xFF) * 256) + ((data[0] & 0xFF));
						// The heartbeat reply body starts with a little-endian seconds value in
						// the layout that sendHeartBeatMsg writes; the log shows the current time
						// minus that value, in seconds.
						PrintLog(">>>timestamp=" + sec
								+ ", cost:"
								+ (int) (System.currentTimeMillis() / 1000 - sec));
					} else if (mt == -1 && st == -1) {
						PrintLog(">>>get decrypt key");
						// The server's key packet uses seqno -1 and a DES-wrapped body of 8 to 24
						// bytes; any other key packet is ignored.
						int seqno = PkxTcpUtil.getSeqno(mRecvBuf);
						// if decrypt key generate by server,seqno=-1
						if (-1 == seqno) {
							// A 16-byte AES key wrapped by octmm_v2 is 24 bytes (16 plus a full
							// 8-byte PKCS5 padding block), which is the top of this range.
							if (pkx_len >= 8 && pkx_len <= 24) {
								byte[] encrypt_key_cipher = data;
								// octmm
								mDkey = PkxTcpUtil.octmm_v2(encrypt_key_cipher,
										pkx_len, false);
								mIsHaveDecryptKey = true;
							}
						} else {
							// Not support ServerEncryptKey.
						}
					} else {
						// Header byte 13 holds the encode flags. It is sign-extended here, but the
						// nibble masks below keep only the bits they need. For 0x14, the low
						// nibble 4 selects AES decryption and the high nibble 0x10 selects
						// inflation, applied in that order, which is the reverse of sendMsg.
						int encode = mRecvBuf[13];
						byte[] data_decrypted = null;
						// 1.解密
						if ((encode & 0x0f) == ENCODE_AES_ECB) {
							if (mIsHaveDecryptKey) {
								data_decrypted = PkxTcpUtil.decrypt(mDkey,
										data);
								data = data_decrypted;
							} else {
								// An encrypted body that arrives before the server's key throws
								// IOException, which leaves needReConnnect true and leads to a
								// reconnect.
								throw new IOException();
							}
						}

						byte[] data_unzipped = null;
						// 2.解压
						if ((encode & 0xf0) == COMPRESS_ZLIB) {
							// 解压缩
							data_unzipped = PkxTcpUtil.unZip(data);
							data = data_unzipped;

						}

						// 3.解析json和二进制
						ByteArrayOutputStream out_json = new ByteArrayOutputStream();
						ByteArrayOutputStream out_data = new ByteArrayOutputStream();
						// Splits the body at its first zero byte: the text before it becomes the
						// JSON string and the rest becomes the binary data.
						PkxTcpUtil.parseMixStream(data, 0, out_json, out_data);
                        String jsonData = new String(out_json.toByteArray(),
                                "utf-8");
                        PrintLog(">>>receive msg=" + jsonData);
                        out_json.close();
                        mListener.onReceiveMsg(mt, st,
                                PkxTcpUtil.getSeqno(mRecvBuf), jsonData,
                                out_data.toByteArray());
                        out_data.close();
                    }
                }

            }
            // The stream ended without an exception, so there is no reconnect.
            needReConnnect = false;
        } catch (UnknownHostException e) {
            needReConnnect = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null pointer, such as a null body from a failed decrypt or unZip, ends the
            // connection without a reconnect.
            needReConnnect = false;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            // Runs before the reconnect so that the new attempt starts with cleared fields.
            disconnect();
		}
        if (needReConnnect) {
			// Posts the connect request back to this thread's own queue; it runs after process
			// returns.
			connect();
		}

	}

	/**
	 * Closes the connection and quits the looper, which ends run. Thread.start cannot run twice on
	 * one object, so calling prepare after this throws IllegalThreadStateException.
	 */
	public void shutdown() {
		disconnect();
		if(mLooper!=null){
			PrintLog("mLooper.quit()");
			mLooper.quit();
		}
		mIsStarted = false;

	}

	/**
	 * Starts the client thread on the first call only; later calls just log.
	 */
	public void prepare(TcpClientListener listener) {
		if (!mIsStarted) {

			start();
			mListener = listener;
			mIsStarted = true;
		} else {
			PrintLog("TcpClient already started!");
        }
    }

    /**
     * Builds one data packet. The body is the UTF-8 text, then a zero byte and binData when
     * binData is given; a null or empty text sends a header with length 0 and drops binData.
     * Returns whether sendPkx wrote the packet, and false means there was no connection.
     */
    public boolean sendMsg(short mt, short st, int seqno, String strMsg,
            byte[] binData) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pkxLen = 0;
        int compressFlag = 0;
        int encryptFlag = 0;
        int encode = 0;
        // write data
        byte[] pkxBinary = null;
        if (strMsg != null && strMsg.length() != 0) {
            ByteArrayOutputStream out_data = new ByteArrayOutputStream();
            out_data.write(strMsg.getBytes("utf-8"));
            if (binData != null) {
                out_data.write(0);// make the seperator
                out_data.write(binData);
            }
            out_data.flush();
            pkxBinary = out_data.toByteArray();
            out_data.close();

            // 1.压缩
            if (pkxBinary.length >= mFireCompressMinBytes) {
                byte[] temp = pkxBinary;
                temp = PkxTcpUtil.zip(pkxBinary);
                if (temp.length < pkxBinary.length) {
                    pkxBinary = temp;
                    compressFlag = 1;
                }
            }

            // 2.加密
            byte[] temp = pkxBinary;
            // encrypt returns null when the cipher fails, and the body is then sent unencrypted
            // with the flag clear. AES/ECB/PKCS5 grows the body to the next multiple of 16, so 20
            // bytes become 32.
            pkxBinary = PkxTcpUtil.encrypt(mEkey, pkxBinary);
            if (pkxBinary != null) {
                encryptFlag = 1;
            } else {
                pkxBinary = temp;
            }
            pkxLen = pkxBinary.length;
            // The length field holds the final body size after compression and encryption.
            out.write(PkxTcpUtil.intToByte(pkxBinary.length));
        } else {
            out.write(PkxTcpUtil.intToByte(0));
        }

        out.write(PkxTcpUtil.shortToByte(mt));
        out.write(PkxTcpUtil.shortToByte(st));
        out.write(PkxTcpUtil.intToByte(seqno));
        // Header tail: the version byte, the encode flags, then two zero bytes in the sum slot.
        out.write(VERSION_CODE);
        if (compressFlag != 0) {
            encode |= COMPRESS_ZLIB;
        }
        if (encryptFlag != 0) {
            encode |= ENCODE_AES_ECB;
        }
        out.write((byte) encode);
        // my sum can be suppressed
        out.write(PkxTcpUtil.shortToByte((short) 0));

        if (strMsg != null && strMsg.length() != 0) {
            out.write(pkxBinary);
        }
        out.flush();
        byte[] send_binary = out.toByteArray();
        out.close();
        if (mIsEncryptKeyChanged) {
            // The key packet goes out before this packet so that the server can decrypt its body.
            sendKeyPacket();
            mIsEncryptKeyChanged = false;
        }
        PrintLog("sendMSGStr json=" + strMsg + ",mt=" + mt + ",st=" + st);
        boolean res = sendPkx(send_binary, true);
        appendLog("sendmsg = " + res);
        return res;
    }

	/**
	 * Sends a request with mt 2 and st 8 whose body is serialNo in UTF-8, compressed and encrypted
	 * as in sendMsg, with ecode in the header's sum slot. It does not send the key packet itself.
	 */
	public boolean getOfflineMsg(int seqNo, short ecode, String serialNo)
			throws IOException {
		PrintLog("getOfflineMsg ecode=" + ecode + ",desc=" + serialNo);
		byte[] pkxBinary = serialNo.getBytes("utf-8");
		int compressFlag = 0;
		int encryptFlag = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        short mt = 2;
        short st = 8;

        if (pkxBinary.length >= mFireCompressMinBytes) {
			byte[] temp = pkxBinary;
			temp = PkxTcpUtil.zip(pkxBinary);
			if (temp.length < pkxBinary.length) {
				pkxBinary = temp;
				compressFlag = 1;
			}
		}
        int encode = 0;
        // An empty serialNo sends a zero-length, unencrypted body.
        if (pkxBinary.length > 0) {
            // 2.加密
            byte[] temp = pkxBinary;
            pkxBinary = PkxTcpUtil.encrypt(mEkey, pkxBinary);
            if (pkxBinary != null) {
                encryptFlag = 1;
			} else {
				pkxBinary = temp;
			}
		}
        out.write(PkxTcpUtil.intToByte(pkxBinary.length));
        out.write(PkxTcpUtil.shortToByte(mt));
        out.write(PkxTcpUtil.shortToByte(st));
        out.write(PkxTcpUtil.intToByte(seqNo));
        out.write(VERSION_CODE);
		if (compressFlag != 0) {
			encode |= COMPRESS_ZLIB;
		}
        if (encryptFlag != 0) {
            encode |= ENCODE_AES_ECB;
        }
        out.write((byte) encode);

		// reason
		int error_code = ecode;
		out.write(PkxTcpUtil.shortToByte((short) error_code));
		out.write(pkxBinary);
		out.flush();
		byte[] send_binary = out.toByteArray();
		out.close();
		return sendPkx(send_binary, true);
	}

	/**
	 * Sends our AES key wrapped by octmm_v2 in a packet whose mt, st and seqno are all -1,
	 * followed by version byte 1 and VERSION_CODE in the encode slot. This matches the layout that
	 * process expects for the server's key. Errors are only printed.
	 */
	private void sendKeyPacket() {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] encrypt_key_cipher = PkxTcpUtil.octmm_v2(mEkey,
					mEkey.length, true);
			os.write(PkxTcpUtil.intToByte(encrypt_key_cipher.length));
			os.write(PkxTcpUtil.shortToByte((short) -1));
			os.write(PkxTcpUtil.shortToByte((short) -1));
			os.write(PkxTcpUtil.intToByte(-1));
			os.write(1); // version
			os.write(VERSION_CODE);
			os.write(PkxTcpUtil.shortToByte((short) 0));
			os.write(encrypt_key_cipher);
			os.flush();
			byte[] send_binary = os.toByteArray();
			os.close();
			PrintLog("sendKeyPacket");
            sendPkx(send_binary, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed 20-byte packet: a 16-byte header with length 4, mt 1, st 255, seqno 0,
     * version 1 and no flags, followed by the current time in seconds, little-endian. Returns
     * false when not connected or when the write fails.
     */
    private boolean sendHeartBeatMsg() {
        boolean ret = false;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(PkxTcpUtil.intToByte(4)); // pkxLen
            os.write(PkxTcpUtil.shortToByte((short) 1)); // mt
            os.write(PkxTcpUtil.shortToByte((short) 255)); // st

            os.write(PkxTcpUtil.intToByte(0)); // sequence
            os.write(1); // version
            os.write(0); // encode
            os.write(PkxTcpUtil.shortToByte((short) 0)); // sum
            int secTime = (int) (System.currentTimeMillis() / 1000);
            os.write(PkxTcpUtil.intToByte(secTime));
            os.flush();
            byte[] send_binary = os.toByteArray();
            os.close();
            PrintLog("sendHeartBeatMsg");
            ret = sendPkx(send_binary, false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Synchronized so that packets from different threads are written whole and never interleaved.
     * When connected, it stamps mLastSendTime before writing, so a failed write still resets the
     * heartbeat timer, and a write IOException propagates to the caller.
     */
    public synchronized boolean sendPkx(byte[] send_binary, boolean isCacheForReConnect) throws IOException {
			PrintLog("write  data~");
            if(isConnected()){
                PrintLog("isConected,wait for write data");
                mLastSendTime = (int) (System.currentTimeMillis() / 1000);
                mOs.write(send_binary);
                mOs.flush();
                if(mClearLastUnsentDataCacheIfSentOK){
                    mLastUnsentDataCache = null;
                }
                return true;
            }else{
                return false;
            }
		}

}
