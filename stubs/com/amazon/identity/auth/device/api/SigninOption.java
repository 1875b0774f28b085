// Stand-in for the Amazon account library (MAP) sign-in service, which no registry serves: how the
// sign-in screen is shown (the stand-in has no screen).
package com.amazon.identity.auth.device.api;

public enum SigninOption {
    WebviewSignin
}
