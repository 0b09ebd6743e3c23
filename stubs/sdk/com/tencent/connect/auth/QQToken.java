// Stand-in for the Tencent QQ SDK's QQToken (not served by any registry): the session of a QQ sign-in,
// which the stand-in never opens.
package com.tencent.connect.auth;

public class QQToken {
}
