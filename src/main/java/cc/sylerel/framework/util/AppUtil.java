/*
 * Keeps the saved users as a JSON array in userData.json inside the app-private userData
 * directory. getAllUserData parses the file into UserData objects. saveDatatoFile reads that list,
 * replaces or appends one entry keyed by uid, and writes the whole array back.
 */
package cc.sylerel.framework.util;

import android.content.Context;

import cc.sylerel.framework.utils.x;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地保存的用户列表：应用私有目录 userData 下的一个 JSON 文件
 */
public class AppUtil {
    private static final String USER_FILE = "userData.json";

    private static File userFile(Context context) {
        // getDir creates the directory when it is missing, so only the file itself may be absent.
        return new File(context.getDir("userData", Context.MODE_PRIVATE), USER_FILE);
    }

    public static ArrayList<UserData> getAllUserData(Context context) throws IOException, JSONException {
        ArrayList<UserData> userDataList = new ArrayList<>();
        File file = userFile(context);
        // A missing file means no users yet and gives an empty list; a malformed file throws
        // JSONException to the caller.
        if (file.exists()) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                userDataList.add(UserData.fromJson(array.getJSONObject(i)));
            }
        }
        return userDataList;
    }

    /**
     * 保存用户：替换同一 uid 的记录，没有则添加
     */
    public static void saveDatatoFile(UserData userData) throws IOException, JSONException {
        ArrayList<UserData> userDataList = getAllUserData(x.app());
        JSONArray array = new JSONArray();
        boolean replaced = false;
        for (UserData saved : userDataList) {
            // Matching is by uid only, and every saved entry with that uid is replaced in place.
            // With [u1, u2] saved, a new u2 gives [u1, new u2] and a new u3 gives [u1, u2, u3].
            if (saved.getUid().equals(userData.getUid())) {
                array.put(userData.toJson());
                replaced = true;
            } else {
                array.put(saved.toJson());
            }
        }
        if (!replaced) {
            array.put(userData.toJson());
        }
        // Overwrites the whole file with the rebuilt array.
        Files.write(userFile(x.app()).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
    }
}
