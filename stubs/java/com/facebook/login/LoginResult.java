// Stand-in for the Facebook SDK's LoginResult: what a successful login hands to the callback.
package com.facebook.login;

public class LoginResult {
}
