/*
 * Keeps a floating-window service running alongside a telephone-meeting screen and holds a live
 * reference to it for subclasses. startAndBindFloatService both starts and binds the service and
 * reuses one connection object. That connection's callback stores the binder's service in
 * mFloatViewService, then calls the subclass hook afterServiceConnection. clean, run from
 * onDestroy, and stopFloatService both unbind and drop the connection and the reference. Only
 * stopFloatService also stops the service, so after clean the started service keeps running on its
 * own.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.telemeeting.service.FloatViewService;

/**
 * 绑定悬浮窗服务的activity
 */
public abstract class TelBindServiceActivity extends TActionBarActivity {
    public static final String ARG_NOWID = "arg_nowid";
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or an unbind, so
     * subclasses must check it before use.
     */
    protected FloatViewService mFloatViewService;
    /**
     * Created lazily by startAndBindFloatService and set to null on each unbind, so a null here
     * marks that this activity has nothing to unbind.
     */
    protected ServiceConnection mServiceConnection;
    protected long nowId;

    @Override
    protected void onDestroy() {
        clean();
        super.onDestroy();
    }

    public void clean() {
        // unbindService throws IllegalArgumentException for a connection that is not registered;
        // the empty catch absorbs that, so onDestroy still reaches super.onDestroy.
        try {
            // Unbinding is gated on the connection, so a binding that has not connected yet,
            // or has disconnected, is still released.
            if (mServiceConnection != null) {
                unbindService(mServiceConnection);
                mServiceConnection = null;
                mFloatViewService = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 启动服务
     */
    protected void startFloatService(long nowId) {
        Intent intent = new Intent(this, FloatViewService.class);
        intent.putExtra("arg_now_id", nowId);
        startService(intent);
    }

    /**
     * 绑定服务
     */
    protected void bindFloatService(long nowId) {
        Intent intent = new Intent(this, FloatViewService.class);
        intent.putExtra("arg_now_id", nowId);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 启动并绑定服务
     */
    protected void startAndBindFloatService() {
        Intent intent = new Intent(TelBindServiceActivity.this, FloatViewService.class);
        // Starting before binding lets the service outlive the binding, so the unbind in clean
        // alone leaves it running.
        startService(intent);
        if (mServiceConnection == null) {
            mServiceConnection = getServiceConnection();
        }
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解除绑定并停止服务
     */
    protected void stopFloatService() {
        // Android stops a service only once it is both stopped and unbound, so the binding is
        // released here as well as stopService being sent.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            mFloatViewService = null;
            mServiceConnection = null;
        }
        stopService(new Intent(this, FloatViewService.class));
    }

    /**
     * 创建服务连接
     */
    private ServiceConnection getServiceConnection() {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
                // Runs only after mFloatViewService has been set, so the hook can use the service
                // directly.
                afterServiceConnection();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mFloatViewService = null;
                // The binding stays in place after a disconnect, so the connection is kept for
                // clean to unbind and for the next startAndBindFloatService to reuse.
            }
        };
        return connection;
    }

    /**
     * 服务连接之后的回调
     */
    protected abstract void afterServiceConnection();
    @Override
    public void onReceiveRemote(Remote remote) {

    }
}
