/*
 * Abstract banner click listener base; it adds nothing to the stub.
 */
package com.uc.addon.sdk.remote.protocol;

public abstract class BannerClickListenerBase extends BannerClickListenerStub{
}
