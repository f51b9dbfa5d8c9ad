/*
 * ContentProvider whose data operations all do nothing; it exists so that a client can hold a
 * connection to it. acquire obtains a client for the provider's authority and sends an empty
 * insert, and release frees that client. The static providerClient and acquired fields are shared
 * per process, so once acquire succeeds, later calls return without action until release clears
 * both.
 */
package com.ixvotec.tile2;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class NullProvider extends ContentProvider {
    /**
     * Authority that both client acquisition and the insert target.
     */
    private static Uri PROVIDER_URI = Uri.parse("content://com.ixvotec.lptms1.null_provider");
    private static ContentProviderClient providerClient = null;

    /**
     * From API 16 on, an unstable client is taken, so the death of the provider's process does not
     * kill the caller. The result is stored in providerClient even when it is null.
     */
    private static ContentProviderClient acquireClient(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            providerClient = context.getApplicationContext().getContentResolver().
                    acquireUnstableContentProviderClient(PROVIDER_URI);
        }
        else
        {
            providerClient = context.getApplicationContext().getContentResolver().
                    acquireContentProviderClient(PROVIDER_URI);
        }
        return providerClient;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
    
    @Override
    public String getType(Uri uri)
    {
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }
    
    @Override
    public boolean onCreate()
    {
        return false;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /**
     * Guards only release; acquire reads and sets the same fields without it.
     */
    private static Object clientLock = new Object();
    private static boolean acquired = false;

    /**
     * Any failure, including the provider being unavailable, is only logged. A client already held
     * is kept until release.
     */
    public static void acquire(Context context) {
        try {
            if (acquired) {
                return;
            }
            // acquired is set only when a client was obtained, so a null result lets a later call
            // try again.
            ContentProviderClient client = acquireClient(context);
            ContentValues cv = new ContentValues();
            if (client != null) {
                acquired = true;
                // The call reaches this class's insert, which ignores the empty values and returns
                // null.
                client.insert(PROVIDER_URI, cv);
            }
        } catch (Exception e) {
            Log.d("mys", "NullProvider exception = " + e.toString());
        }
    }

    /**
     * Releases and clears the held client and the flag; when no client is held it does nothing,
     * and exceptions from release are swallowed.
     */
    public static void release(Context context) {
        synchronized (clientLock) {
            try {
                if (providerClient != null) {
                    providerClient.release();
                    providerClient = null;
                    acquired = false;
                }
            } catch (Exception e) {
            }
        }
    }
}
