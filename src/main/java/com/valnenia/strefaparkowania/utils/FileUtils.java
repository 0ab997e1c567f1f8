/*
 * Loads a raw Android resource by id and returns its whole content as a String.
 */
package com.valnenia.strefaparkowania.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class FileUtils {
    public static String readRawTextFile(Context ctx, int resId)
    {
        // Reads one byte at a time until read() returns -1. toString() decodes with the platform
        // default charset, and an IOException yields null.
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            return null;
        }
        return byteArrayOutputStream.toString();
    }
}
