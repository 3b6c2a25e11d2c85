/*
 * Exposes the AppSet id lookup through the GoogleApi framework. The static block builds the shared
 * Api descriptor once, and getAppSetIdInfo checks Play services before queuing a read call whose
 * RemoteCall is an EmptyNetworkObserver bound to this client.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import coil.network.EmptyNetworkObserver;

import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class zzp extends GoogleApi implements AppSetIdClient {
    public static final Api zzc;
    public final Context zzd;
    public final GoogleApiAvailabilityLight zze;

    static {
        Api.ClientKey clientKey = new Api.ClientKey();
        Api.AbstractClientBuilder clientBuilder = new zzn();
        // Built once per class load and passed by every constructor call, so all instances use the
        // same client builder and key.
        zzc = new Api("AppSet.API", clientBuilder, clientKey);
    }

    public zzp(Context context, GoogleApiAvailabilityLight availability) {
        super(context, zzc, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        this.zzd = context;
        this.zze = availability;
    }

    /**
     * The call that AppSet.getClient(context).getAppSetIdInfo() makes: EmptyNetworkObserver(this) sends
     * the request and zzo takes the answer. Without Play services 21.28 or later it fails with
     * API_NOT_CONNECTED, on which AppSet falls back to its local id.
     */
    @Override
    public final Task<AppSetIdInfo> getAppSetIdInfo() {
        // A result other than 0, the success code, fails the task at once without any connection
        // attempt.
        if (zze.isGooglePlayServicesAvailable(zzd, 212800000) != 0) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
        }
        // With auto-resolve of missing features off, a service lacking the listed feature fails
        // the task rather than prompting an update.
        return doRead(TaskApiCall.<zzd, AppSetIdInfo>builder().setFeatures(com.google.android.gms.appset.zze.zza)
                .run(new EmptyNetworkObserver(this)).setAutoResolveMissingFeatures(false).build());
    }
}
