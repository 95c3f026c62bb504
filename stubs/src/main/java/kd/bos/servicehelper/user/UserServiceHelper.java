/*
 * Stand-in for the platform's sign-in: the current user is the one that the host stand-in
 * (kd.bos.openapi.host.ApiHost) set for the request, from its header X-User-Id; nothing is checked.
 */
package kd.bos.servicehelper.user;

public class UserServiceHelper {

    private static final ThreadLocal<Long> CURRENT_USER_ID = new ThreadLocal<>();

    public static Long getCurrentUserId() {
        return CURRENT_USER_ID.get();
    }

    public static void setCurrentUserId(Long userId) {
        CURRENT_USER_ID.set(userId);
    }
}
