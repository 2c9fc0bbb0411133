package com.galrono.photovideomakerwithmusic.service;

import com.veltazo.lib.SignalService;

/**
 * The app's tunnel service, the class VpnManager starts through SignalHelper.
 */
public class FlyVPNService extends SignalService {
}
