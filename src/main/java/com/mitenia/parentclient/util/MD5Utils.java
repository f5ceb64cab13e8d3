/*
 * Computes MD5 digests and renders them as lowercase hex, two digits per byte, for 32 characters.
 * encode hashes a string's bytes in memory, while getFileMD5 streams a file through the digest in
 * 4 KB chunks. Both return an empty string when hashing fails, and getFileMD5 returns null for a
 * path that is not a regular file.
 */
package com.mitenia.parentclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String encode(String text){

        // text.getBytes() uses the platform default charset, so the digest of non-ASCII text
        // depends on it. A null text throws NullPointerException.
        try {
            //实例化一个指定摘要算法为md5的MessageDigest对象
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            //调用对象加密方法，传入要加密的字节数组。同时调用digest返回计算结果
            byte[] bytes = messageDigest.digest(text.getBytes());

            //将所有的加密过后的byte数据利用位运算转换成16进制数的字符串
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                //每一个byte转换成16进制字符串
                int r = b & 0xff;
                // b & 0xff turns a signed byte into 0 to 255: -1 becomes 255 and then "ff", while
                // 10 becomes "a" and is padded to "0a".
                String s = Integer.toHexString(r);
                //如果是单数，则需要在前面补充一个0，然后再拼接
                if (s.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(s);
            }

            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    /**
     * 获取文件的MD5值
     * @param file
     * @return
     */
    public static String getFileMD5(File file){

        // A missing path and a directory both give null here, which is distinct from the ""
        // returned on read errors.
        if(!file.isFile()) return null;

        int bufLength = 4 * 1024;
        byte[] buffer = new byte[bufLength];

        FileInputStream fileInputStream = null;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            fileInputStream = new FileInputStream(file);

            int len = 0;
            while((len = fileInputStream.read(buffer))!=-1){
                // Only the first len bytes are fed in, since the last read usually fills just part
                // of the buffer.
                messageDigest.update(buffer, 0, len);
            }

            //digest上面的update方法后，完成digest加密，获取字节数组返回
            byte[] bytes = messageDigest.digest();

            //将所有的加密过后的byte数据利用位运算转换成16进制数的字符串
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                //每一个byte转换成16进制字符串
                int r = b & 0xff;
                String s = Integer.toHexString(r);
                //如果是单数，则需要在前面补充一个0，然后再拼接
                if (s.length() == 1) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(s);
            }

            return stringBuffer.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The stream is closed whether hashing succeeded or failed.
            if(fileInputStream!=null){
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
