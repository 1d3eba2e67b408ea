/*
 * Stores user session values as strings in one private SharedPreferences file, keyed by the KEY_
 * constants.
 */
package pts.PhoneGap.namespace_2935.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;

public class SaveInfoService {
    public static final String KEY_TOKEN="token";
    public static final String KEY_USER_ID="user_id";
    public static final String KEY_NAME="name";
    public static final String KEY_USER_TYPE="user_type";
    public static final String KEY_PASSWORD="password";
    public static final String KEY_TEL="tel";
    public static final String KEY_UNAME="uname";

    private WeakReference<Context> contextRef;
    private SharedPreferences sharedPreferences;

    public SaveInfoService(Context context){
        contextRef = new WeakReference<Context>(context);
        // The context is used only here, to open the preferences; later calls go through
        // sharedPreferences.
        sharedPreferences = contextRef.get().getSharedPreferences("lianshang_hangye", Context.MODE_PRIVATE);
    }
    public void saveData(String key,String data){
        // commit() writes synchronously before returning.
        sharedPreferences.edit().putString(key, data).commit();
    }
    public String getData(String key){
        // A missing key reads as an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }
    public void clean(){
        // Removes every stored key, not only the KEY_ ones.
        sharedPreferences.edit().clear().commit();
    }
}
