// Stand-in for the social sign-in library's adapter: no provider is signed in, so nothing is
// posted.
package org.brickred.socialauth.android;

public class SocialAuthAdapter {
    public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
    }
}
