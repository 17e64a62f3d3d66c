/*
 * Requests the device's OAID through MdidSdkHelper and passes it to a caller-supplied
 * AppIdsUpdater. getDeviceIds starts the SDK with this object registered as its
 * IIdentifierListener and only logs the status code it returns. The SDK then reports through
 * OnSupport, which reads the OAID from the supplier and forwards it to the callback when one was
 * given.
 */
package com.dalmeza.guamigame;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.dalmeza.utils.Yayalog;

public class MiitHelper implements IIdentifierListener
{
    private AppIdsUpdater _listener;
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
    public MiitHelper(AppIdsUpdater callback)
    {
        _listener = callback;
    }
    public void getDeviceIds(Context cxt) {
        Yayalog.loger("初始化 oaid");
            // The status code only picks a log message, and codes outside the five listed get just
            // the Log.d line; no branch changes what happens next.
            int errCode = CallFromReflect(cxt);
            // MSA SDK init result codes
            if (errCode == 1008612) {
                Yayalog.loger("oaid 不支持的设备" );
            } else if (errCode == 1008613) {
                Yayalog.loger("oaid 加载配置文件出错");
            } else if (errCode == 1008611) {
                Yayalog.loger("oaid 不支持的设备厂商");
            } else if (errCode == 1008614) {
                Yayalog.loger("oaid 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            } else if (errCode == 1008615) {
                Yayalog.loger("oaid 反射调用出错");
            }
            Log.d(this.getClass().getSimpleName(), "return value: " + String.valueOf(errCode));

    }
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier ends the callback without notifying the listener, so OnIdsAvalid may
        // never be called at all.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        // The local copy makes the null check and the call use the same reference.
        AppIdsUpdater _listener = this._listener;
        if (_listener != null)
        {
            _listener.OnIdsAvalid(oaid);
        }
    }
}
