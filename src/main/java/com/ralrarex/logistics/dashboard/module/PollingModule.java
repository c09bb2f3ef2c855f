/*
 * Ties an activity's visible lifetime to a bound polling service. onStart binds, the connection
 * callback registers a reply Messenger, and onStop unregisters and unbinds. Poll results arrive as
 * messages on PollingHandler, which posts each one through mMainHandler to the handler given at
 * construction. A resend request made while no service is connected is remembered and sent right
 * after the next connection. onCreate must run before onStart, because binding uses the host
 * activity.
 */
package com.ralrarex.logistics.dashboard.module;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.ralrarex.logistics.ONTPollingService;
import com.ralrarex.model.PollResult;
import com.ralrarex.modules.base.ActivityModule;
import com.ralrarex.ontkernel.PollingService;

public class PollingModule implements ActivityModule {
    /**
     * Passed as replyTo in both the register and the unregister message, so the same Messenger
     * identifies this client each time.
     */
    protected final Messenger mMessenger = new Messenger(new PollingHandler());
    private boolean mIsBound;
    private Activity mHost;
    private Handler mMainHandler;

    private PollResultHandler mPollHandler;
    private Messenger mService;
    /**
     * Set when resetMessageId is called with no service connected, and cleared once the resend has
     * been sent from onServiceConnected.
     */
    private boolean mMustResetMessageID = false;

    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // register this client with the polling service
                Message msg = Message.obtain(null, PollingService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
            }
            // A reset requested before the binding finished is sent now that mService is set.
            if (mMustResetMessageID) {
                resetMessageId();
                mMustResetMessageID = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    public PollingModule(PollResultHandler handler) {
        this.mPollHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstance, Activity host) {
        mHost = host;
        mMainHandler = new Handler();
    }

    @Override
    public void onStart() {
        doBindService();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        doUnbindService();
    }

    @Override
    public void onDestroy() {

    }

    protected void doBindService() {
        mHost.bindService(new Intent(mHost, ONTPollingService.class), mConnection, Context.BIND_AUTO_CREATE);
        // Marks the binding as requested, which is what doUnbindService checks before it unbinds.
        mIsBound = true;
    }

    /**
     * Does nothing unless doBindService ran since the last unbind, so repeated calls have no
     * effect. The unregister message goes first, while mService still refers to the connected
     * service, and mService is then cleared.
     */
    void doUnbindService() {
        if (mIsBound) {
            if (mService != null) {
                try {
                    // unregister this client from the polling service
                    Message msg = Message.obtain(null, PollingService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            mHost.unbindService(mConnection);
            mService = null;
            mIsBound = false;
        }
    }

    public void resetMessageId() {
        if (mService != null) {
            try {
                Message msg = Message.obtain(null, PollingService.MSG_RESEND_FEED, 0, 0);
                mService.send(msg);
            } catch (RemoteException e) {
                Log.d("PollingModule resetMessageId()", "Resetting message id failed.");
            }
        } else {
            mMustResetMessageID = true;
        }
    }

    class PollingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PollingService.MSG_NEW_POLL_RESULT:
                    try {
                        // A MSG_NEW_POLL_RESULT whose obj is not a PollResult throws ClassCastException
                        // here, which is caught and logged below.
                        final PollResult result = (PollResult) msg.obj;
                        // handlePollResult runs through mMainHandler, created in onCreate, so it
                        // is called on that thread's looper. If onCreate has not run, mMainHandler
                        // is null and the resulting exception is caught below.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPollHandler.handlePollResult(result);
                            }
                        });
                    } catch (Exception e) {
                        Log.w("BaseActivity. Error handling PollResult", e.getMessage());
                    }
                    break;
                default:
                    // Other message codes go to the base Handler, which ignores them.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Receives each PollResult on the thread of mMainHandler.
     */
    public interface PollResultHandler {
        void handlePollResult(PollResult pollResult);
    }
}
