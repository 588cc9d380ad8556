/*
 * Requests Android runtime permissions one type at a time and reports the outcome through a single
 * stored listener. requestPermission maps a PermissionType to its manifest name and a request code
 * from 2 to 6. requestMissingPermissions then asks the system only for names not yet granted;
 * below Android M, or when all are granted, the listener gets "" at once. Otherwise the host must
 * forward the system result to onRequestPermissionsResult, which gives the listener a message
 * chosen by request code. hasPermission answers synchronously without prompting.
 */
package com.valravan.newcolorus.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;

import java.util.ArrayList;

/**
 * 안드로이드 권한 관리자
 */
public class PermissionManager {

    /**
     * Receives "" when no prompt was needed, or the text from getPermissionErrorMessage after a
     * system prompt.
     */
    public interface PermissionResultListener{
        public void onPermissionResult(String permissionErrMsg);
    }

    /**
     * 권한 타입 정의
     */
    public enum PermissionType {
        /**
         * NONE maps to "" and makes requestPermission do nothing, so its listener is never called.
         */
        NONE,
        PHONE_STATE,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE,
        CAMERA,
        WRITE_APN_SETTINGS
    }

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static PermissionManager instance = null;
    /**
     * Only the listener of the latest requestPermission call is kept; a request still pending from
     * earlier reports to this newer listener.
     */
    private PermissionResultListener resultListener = null;

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * 권한 타입을 이름으로 변경
     *
     * @param type 권한 타입
     * @return 권한 이름 String
     */
    private String getPermissionName(PermissionType type){
        // NONE is the one case that leaves the result "".
        String tmp = "";

        switch(type) {
            case NONE:
                break;
            case PHONE_STATE:
                tmp = Manifest.permission.READ_PHONE_STATE;
                break;
            case READ_EXTERNAL_STORAGE:
                tmp = Manifest.permission.READ_EXTERNAL_STORAGE;
                break;
            case WRITE_EXTERNAL_STORAGE:
                tmp = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case CAMERA:
                tmp = Manifest.permission.CAMERA;
                break;
            case WRITE_APN_SETTINGS:
                tmp = Manifest.permission.WRITE_APN_SETTINGS;
                break;
        }
        return tmp;
    }

    /**
     * 권한을 가져온다.(Activity 사용시)
     *
     * @param activity 컨텍스트
     * @param type 권한 타입
     * @param resultListener 권한 결과 전달
     */
    public void requestPermission(Activity activity, PermissionType type, PermissionResultListener resultListener) {
        // Each code equals the type's ordinal plus one; e.g. CAMERA, ordinal 4, uses 5. These
        // codes are the ones getPermissionErrorMessage recognises.
        this.resultListener = resultListener;
        switch(type) {
            case NONE:
                break;
            case PHONE_STATE:
                requestMissingPermissions(activity, new String[] {Manifest.permission.READ_PHONE_STATE}, 2);
                break;
            case READ_EXTERNAL_STORAGE:
                requestMissingPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                break;
            case WRITE_EXTERNAL_STORAGE:
                requestMissingPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                break;
            case CAMERA:
                requestMissingPermissions(activity, new String[] {Manifest.permission.CAMERA}, 5);
                break;
            case WRITE_APN_SETTINGS:
                requestMissingPermissions(activity, new String[] {Manifest.permission.WRITE_APN_SETTINGS}, 6);
                break;
        }
    }

    /**
     * 권한을 가져온다.(Fragment 사용시)
     *
     * @param fragment 프래그먼트
     * @param type 권한 타입
     * @param resultListener 권한 결과 전달
     */
    public void requestPermission(Fragment fragment, PermissionType type, PermissionResultListener resultListener) {
        // Same mapping as the Activity overload. Here the system reports to the fragment, which
        // must pass the result on to onRequestPermissionsResult.
        this.resultListener = resultListener;
        switch(type) {
            case NONE:
                break;
            case PHONE_STATE:
                requestMissingPermissions(fragment, new String[] {Manifest.permission.READ_PHONE_STATE}, 2);
                break;
            case READ_EXTERNAL_STORAGE:
                requestMissingPermissions(fragment, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                break;
            case WRITE_EXTERNAL_STORAGE:
                requestMissingPermissions(fragment, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                break;
            case CAMERA:
                requestMissingPermissions(fragment, new String[] {Manifest.permission.CAMERA}, 5);
                break;
            case WRITE_APN_SETTINGS:
                requestMissingPermissions(fragment, new String[] {Manifest.permission.WRITE_APN_SETTINGS}, 6);
                break;
        }
    }

    /**
     * 권한이 결과를 알린다.
     *
     * @param requestCode 요청 코드
     * @param permissions 권한 목록
     * @param grantResults 권한 허용 결과
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null or empty arrays end here without calling the listener, so the caller gets no answer
        // for that request.
        if (ObjectUtils.isNull(permissions) || ObjectUtils.isNull(grantResults)) {
            AppLog.debug("resultPermission 1");
            return;
        }
        else if (permissions.length <= 0 || grantResults.length <= 0) {
            AppLog.debug("resultPermission 2");
            return;
        }

        // The message depends on requestCode alone: codes 1 to 6 give the combined text and any
        // other code gives "".
        if (!ObjectUtils.isNull(resultListener)) {
            resultListener.onPermissionResult(getPermissionErrorMessage(requestCode));
        }
    }

    /**
     * 권한이 있는지 체크하여 권한 유무를 전달한다.
     *
     * @param type 권한 타입
     * @return 권한이 있다면 true, 아니면 false
     */
    public boolean hasPermission(PermissionType type) {
        // A null application instance counts as not granted.
        if (ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return false;
        }

        boolean ret = false;

        // Before Android M every type counts as granted, NONE included.
        if (!needsRuntimePermission()) {
            ret = true;
        } else {
            String permissionName = getPermissionName(type);
            if (ContextCompat.checkSelfPermission(GlobalApplication.getInstance(), permissionName) == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Missing 한 권한을 묻는다.(Activity 사용시)
     *
     * @param activity 컨텍스트
     * @param missingPermissions 권한 목록
     * @param requestCode 요청 코드
     */
    private void requestMissingPermissions(Activity activity, String[] missingPermissions, int requestCode) {
        // Below M the listener is answered synchronously with "" before this method returns.
        if (!needsRuntimePermission()) {
            if (resultListener != null) {
                resultListener.onPermissionResult("");
            }

            return;
        }

        // Only names not yet granted go to the system, so the prompt never re-asks for a granted
        // one.
        ArrayList<String> deniedList = new ArrayList<String>();

        for (int i =0; i < missingPermissions.length; ++i) {
            if (ContextCompat.checkSelfPermission(GlobalApplication.getInstance(), missingPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(missingPermissions[i]);
            }
        }

        // When everything is already granted, the listener is answered at once with "", and
        // nothing reaches onRequestPermissionsResult.
        if (deniedList.size() > 0) {
            ActivityCompat.requestPermissions(activity, deniedList.toArray(new String[deniedList.size()]), requestCode);
        } else {
            if (resultListener != null) {
                resultListener.onPermissionResult("");
            }
            return;
        }
    }

    /**
     * Missing 한 권한을 묻는다.(Fragment 사용시)
     *
     * @param fragment 프래그먼트
     * @param missingPermissions 권한 목록
     * @param requestCode 요청 코드
     */
    private void requestMissingPermissions(Fragment fragment, String[] missingPermissions, int requestCode) {
        // Same checks as the Activity version; the prompt is raised through the fragment, so the
        // fragment's own result callback receives it.
        AppLog.error("isNeedRequestPermission : " + needsRuntimePermission());
        if (!needsRuntimePermission()) {
            AppLog.error("isNeedRequestPermission : 111111");
            if (resultListener != null) {
                resultListener.onPermissionResult("");
            }

            return;
        }

        ArrayList<String> deniedList = new ArrayList<String>();

        for (int i =0; i < missingPermissions.length; ++i) {
            if (ContextCompat.checkSelfPermission(GlobalApplication.getInstance(), missingPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(missingPermissions[i]);
            }
        }

        if (deniedList.size() > 0) {
            AppLog.error("isNeedRequestPermission : 22222");
            fragment.requestPermissions(deniedList.toArray(new String[deniedList.size()]), requestCode);
        } else {
            AppLog.error("isNeedRequestPermission : 33333");
            if (resultListener != null) {
                resultListener.onPermissionResult("");
            }
            return;
        }

    }

    /**
     * 런타임 시 권한 가져오는 시점인지 체크
     *
     * @return 마시멜로버전 이상:true, 이하:false
     */
    private boolean needsRuntimePermission() {
        // M is API level 23, the first level with runtime permission prompts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 권한 가져오기 결과에 대한 에러 메시지
     * 
     * @param requestCode 요청 코드
     * @return 에러 메시지
     */
    private String getPermissionErrorMessage(int requestCode) {
        // Joins the two resource strings with a space; any code outside 1 to 6 gives "".
        String tmp = "";

        switch(requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                tmp = GlobalApplication.getInstance().getResources().getString(R.string.error_check_permission_message) + " " + GlobalApplication.getInstance().getResources().getString(R.string.error_deny_permission_message);
                break;
        }

        return tmp;
    }
}
