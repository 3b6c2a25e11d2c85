/*
 * Bundles unrelated callbacks in one class, with classId, fixed at construction, selecting
 * behaviour where it matters. As a network observer it always reports online and its shutdown does
 * nothing. As a Gson object constructor it creates the collection type mapped to classId, and as a
 * ProfileInstaller diagnostics callback it logs unless classId is 7. As a RemoteCall, built by
 * zzp, accept sends the AppSet id request over binder with a zzo callback that later completes the
 * caller's task.
 */
package coil.network;

import android.os.Parcel;
import android.util.Log;

import androidx.profileinstaller.ProfileInstaller;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.appset.zzc;
import com.google.android.gms.internal.appset.zzd;
import com.google.android.gms.internal.appset.zzg;
import com.google.android.gms.internal.appset.zzo;
import com.google.android.gms.internal.appset.zzp;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import kotlin.coroutines.CoroutineContext;

public final class EmptyNetworkObserver implements ProfileInstaller.DiagnosticsCallback, CoroutineContext.Key, NetworkObserver, RemoteCall, ObjectConstructor {
    /**
     * Read by construct, onResultReceived and onDiagnosticReceived; isOnline, shutdown and accept
     * behave the same for every id.
     */
    public final int classId;

    /**
     * Coil's own code builds its fallback NetworkObserver with this constructor.
     */
    public EmptyNetworkObserver() {
        this(0);
    }

    public EmptyNetworkObserver(int i) {
        this.classId = i;
    }

    public EmptyNetworkObserver(zzp client) {
        // The client is not stored. Since 20 matches no case in the switches, construct yields a
        // LinkedTreeMap and the diagnostics callbacks log.
        this.classId = 20;
    }

    @Override // coil.network.NetworkObserver
    public void shutdown() {
    }

    private void onResultReceivedInternal(int i, Object obj) {
    }

    private void onDiagnosticReceivedInternal() {
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public void accept(Object obj, Object obj2) {
        try {
            // obj must be the connected client and obj2 the task source of this call; a wrong type
            // throws ClassCastException, which the outer catch rethrows.
            GmsClient client = (zzd) obj;
            TaskCompletionSource source = (TaskCompletionSource) obj2;
            zzg service = (zzg) client.getService();
            zzo callback = new zzo(source);
            Parcel data = Parcel.obtain();
            // The descriptor must match the one the service enforces, or the remote side rejects
            // the transaction.
            data.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
            // non-null marker followed by an empty request object
            data.writeInt(1);
            SafeParcelWriter.finishObjectHeader(data, SafeParcelWriter.beginObjectHeader(data));
            // The answer does not come back in reply: the service later calls this binder, and zzo
            // sets the result or exception on source.
            data.writeStrongBinder(callback);
            Parcel reply = Parcel.obtain();
            try {
                // Code 1 with flags 0 is a blocking call, and readException rethrows any exception
                // the service wrote into the reply.
                service.asBinder().transact(1, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // coil.network.NetworkObserver
    public boolean isOnline() {
        return true;
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public Object construct() {
        // Example: classId 23 yields an ArrayDeque, while any id outside 21 to 28, including 0 and
        // 20, yields a LinkedTreeMap.
        switch (this.classId) {
            case 21:
                return new TreeSet();
            case 22:
                return new LinkedHashSet();
            case 23:
                return new ArrayDeque();
            case 24:
                return new ArrayList();
            case 25:
                return new ConcurrentSkipListMap();
            case 26:
                return new ConcurrentHashMap();
            case 27:
                return new TreeMap();
            case 28:
                return new LinkedHashMap();
            default:
                return new LinkedTreeMap(true);
        }
    }

    @Override // androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback
    public void onResultReceived(int result, Object obj) {
        String str;
        switch (this.classId) {
            case 7:
                return;
            default:
                // Example: result 4 maps to RESULT_NOT_WRITABLE and is logged with Log.d, while 9
                // and unknown codes log an empty message.
                switch (result) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 9:
                    default:
                        str = "";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Results 6, 7 and 8 log at error level with obj cast to Throwable, so for those
                // codes obj must be a Throwable or null.
                if (result != 6 && result != 7 && result != 8) {
                    Log.d("ProfileInstaller", str);
                    return;
                } else {
                    Log.e("ProfileInstaller", str, (Throwable) obj);
                    return;
                }
        }
    }

    @Override // androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback
    public void onDiagnosticReceived(int code, Object data) {
        switch (this.classId) {
            case 7:
                return;
            default:
                // code and data are ignored, so every call logs the same fixed message.
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                return;
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the throw compile without a throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), though the
        // method never returns normally.
        throw (T) thrown;
    }
}
