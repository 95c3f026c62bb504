/*
 * Stand-in for the platform's resource manager: no localization here, the text itself is returned.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return text;
    }
}
