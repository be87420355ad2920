// Stand-in for the social sign-in library's result listener.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
    void onExecute(String provider, T result);

    void onError(SocialAuthError error);
}
