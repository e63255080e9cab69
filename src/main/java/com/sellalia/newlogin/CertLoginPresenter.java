/*
 * Runs one certificate check: start calls init and then connect; once the chosen connection is up,
 * a CERT request carries the firm id read from the ini file and the app version. The server's
 * reply, or a failed connect reported as what 102 with a fixed message, ends in onReply, which
 * releases the presenter and calls certSuccess only for what 100, certFail with the data's text
 * otherwise.
 */
package com.sellalia.newlogin;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.hq.presenter.HqPresenter;
import com.sellalia.common.net.HqFields;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;

/**
 * 认证登录: the attestation server (NettyManager's slot 1, addr_attestation; the quote connection
 * when none is set) checks the client's certificate, its firm and version (HqFields.CERT).
 */
public class CertLoginPresenter extends HqPresenter<ICertView> {

    public CertLoginPresenter(ICertView view, Lifecycle lifecycle) {
        super(view, lifecycle, HqFields.CERT);
    }

    public void start() {
        init();
        connect();
    }

    public void connect() {
        OptHqNettyNet attestation = NettyManager.getInstance().getAttestationHqNet();
        // The quote connection is used only when no attestation connection exists.
        OptHqNettyNet net = attestation != null ? attestation : NettyManager.getInstance().getHqNet();
        whenConnected(net, () -> {
            QlMobileApp app = QlMobileApp.getInstance();
            MDBFNew request = new MDBFNew();
            request.add(HqFields.TYPE, app.getQSIDFromMIniFile());
            request.add(HqFields.TEXT, app.version);
            HqNetProcess.send(net, HqFields.CERT, 0, request);
        }, () -> onReply(102, HqFields.CERT, "认证服务器连接失败"));
    }

    /** No result is reported after it. */
    public void destroy() {
        release();
        view = null;
    }

    @Override
    protected void onReply(int what, int subType, Object data) {
        // Release comes before the null check, so a reply after destroy still frees the presenter
        // but reaches no view.
        release();
        if (view == null) {
            return;
        }
        if (what == 100) {
            view.certSuccess();
        } else {
            view.certFail(String.valueOf(data));
        }
    }
}
