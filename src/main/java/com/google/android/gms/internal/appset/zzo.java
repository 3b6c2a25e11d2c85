/*
 * Receives the AppSet service's answer as an incoming binder call and completes the task source it
 * was built with. A successful status sets an AppSetIdInfo result; any other status sets an
 * ApiException, or a ResolvableApiException when the status has a resolution.
 */
package com.google.android.gms.internal.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzo extends Binder implements IInterface {
    public final TaskCompletionSource zza;

    public zzo(TaskCompletionSource taskCompletionSource) {
        zza = taskCompletionSource;
        // Registering the descriptor lets getInterfaceDescriptor return it and lets
        // queryLocalInterface return this object for a matching request.
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        AppSetIdInfo appSetIdInfo;
        // Codes above 0xFFFFFF are framework transactions handled by Binder. User codes must carry
        // this callback's descriptor, or enforceInterface throws SecurityException.
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        if (i == 1) {
            Parcelable.Creator<Status> statusCreator = Status.CREATOR;
            // each parcelable is preceded by a non-null marker
            Status status = parcel.readInt() == 0 ? null : statusCreator.createFromParcel(parcel);
            Parcelable.Creator<com.google.android.gms.appset.zzc> infoCreator = com.google.android.gms.appset.zzc.CREATOR;
            com.google.android.gms.appset.zzc appSetInfo = parcel.readInt() == 0 ? null : infoCreator.createFromParcel(parcel);
            // A missing info parcel gives a null result, which is still set when the status
            // succeeds.
            if (appSetInfo != null) {
                appSetIdInfo = new AppSetIdInfo(appSetInfo.zzb(), appSetInfo.zza());
            } else {
                appSetIdInfo = null;
            }
            TaskCompletionSource task = this.zza;
            if (status.isSuccess()) {
                task.setResult(appSetIdInfo);
                return true;
            }
            task.setException(status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status));
            return true;
        }
        // Other user codes are reported as not handled.
        return false;
    }
}
