// Stand-in for the host platform's ResManager, written from this project's calls: a resource text is
// its given text, with {0}, {1}, ... and then %s filled from the arguments.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        StringBuilder out = new StringBuilder();
        int used = 0;
        int from = 0;
        for (int at = result.indexOf("%s"); at >= 0 && used < args.length; at = result.indexOf("%s", from)) {
            out.append(result, from, at).append(args[used++]);
            from = at + 2;
        }
        return out.append(result.substring(from)).toString();
    }
}
