package com.google.android.gms.internal.appset;

import android.content.Context;

import coil.memory.RealStrongMemoryCache;
import coil.network.EmptyNetworkObserver;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api$ApiOptions;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApi$Settings;
import com.google.android.gms.signin.zaa;

public final class zzp extends GoogleApi {
    public static final RealStrongMemoryCache zzc;
    public final Context zzd;
    public final GoogleApiAvailabilityLight zze;

    static {
        EmptyNetworkObserver emptyNetworkObserver = new EmptyNetworkObserver(18);
        zaa clientBuilder = new zaa(2);
        zzc = new RealStrongMemoryCache("AppSet.API", clientBuilder, emptyNetworkObserver);
    }

    /**
     * Uses no API options and default settings; both arguments are kept on the instance.
     */
    public zzp(Context context, GoogleApiAvailabilityLight availability) {
        super(context, zzc, Api$ApiOptions.NO_OPTIONS, GoogleApi$Settings.DEFAULT_SETTINGS);
        this.zzd = context;
        this.zze = availability;
    }
}
