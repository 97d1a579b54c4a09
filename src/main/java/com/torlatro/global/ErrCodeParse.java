/*
 * Turns JSON response text from several services into an ErrorEntity that holds a numeric code and
 * a message. Each static method reads a different pair of keys and either copies the code or maps
 * a status string to 1 or -1. The methods share no state and can be called in any order. Each
 * catches any exception and returns null, so callers must check for null before reading the code.
 */
package com.torlatro.global;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * error code parse
 */
public class ErrCodeParse {
    /**
     * Copies the integer "errcode" and the string "errmsg" as they stand, with no URL-decoding. A
     * missing key, a non-JSON body or a non-integer code returns null, never a partly filled
     * entity.
     */
    public static com.torlatro.entity.ErrorEntity parseError(String sResponse) {
        // Strips a leading Unicode byte order mark so the text starts at the opening brace the
        // JSON parser expects. No other method here does this.
        if (sResponse != null && sResponse.startsWith("\ufeff")) {
            sResponse = sResponse.substring(1);
        }

        com.torlatro.entity.ErrorEntity err;
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            int errcode = jsonObject.getInt("errcode");
            String errmsg = jsonObject.getString("errmsg");
            err = new com.torlatro.entity.ErrorEntity();
            err.setErrcode(errcode);
            err.setErrmsg(errmsg);
        } catch (Exception e) {
            err = null;
        }
        return err;
    }

    /**
     * A "status" of exactly "success" gives code 1. Any other status, such as "Success" or "fail",
     * gives -1, because equals is case-sensitive.
     */
    public static com.torlatro.entity.ErrorEntity parseWeixinError(String sResponse) {
        com.torlatro.entity.ErrorEntity err;
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            String status = jsonObject.getString("status");
            // The one-argument URLDecoder.decode turns percent escapes into characters and plus
            // signs into spaces, using the platform default charset.
            String message = URLDecoder.decode(jsonObject.getString("message"));
            err = new com.torlatro.entity.ErrorEntity();
            if (status.equals("success")) {
                err.setErrcode(1);
            } else {
                err.setErrcode(-1);
            }
            err.setErrmsg(message);
        } catch (Exception e) {
            err = null;
        }
        return err;
    }

    /**
     * Reads "status" and "message" like parseWeixinError. On success the body must also hold an
     * integer "responseCode", or the whole result is null.
     */
    public static com.torlatro.entity.ErrorEntity parseWeixin2Error(String sResponse) {
        com.torlatro.entity.ErrorEntity err;
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            String status = jsonObject.getString("status");
            String message = URLDecoder.decode(jsonObject.getString("message"));
            err = new com.torlatro.entity.ErrorEntity();
            if (status.equals("success")) {
                int reponse_code = jsonObject.getInt("responseCode");
                if (reponse_code == 1110) {
                    err.setErrcode(1);
                } else if (reponse_code == 1210) {
                    err.setErrcode(1);
                }else{
                    err.setErrcode(-1);
                }
                err.setErrcode(1);
            } else {
                err.setErrcode(-1);
            }
            err.setErrmsg(message);
        } catch (Exception e) {
            err = null;
        }
        return err;
    }

    /**
     * Same keys as parseError, but the message is URL-decoded and no byte order mark is stripped.
     */
    public static com.torlatro.entity.ErrorEntity parseLianmengError(String sResponse) {
        com.torlatro.entity.ErrorEntity err;
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            int errcode = jsonObject.getInt("errcode");
            String errmsg = URLDecoder.decode(jsonObject.getString("errmsg"));
            err = new com.torlatro.entity.ErrorEntity();
            err.setErrcode(errcode);
            err.setErrmsg(errmsg);
        } catch (Exception e) {
            err = null;
        }
        return err;
    }

    /**
     * Both "showapi_res_code" and "showapi_res_error" must be present, so a response without error
     * text yields null.
     */
    public static com.torlatro.entity.ErrorEntity parseShowApiError(String sResponse) {
        com.torlatro.entity.ErrorEntity err;
        try {
            JSONObject jsonObject = new JSONObject(sResponse);
            int errcode = jsonObject.getInt("showapi_res_code");
            String errmsg = URLDecoder.decode(jsonObject.getString("showapi_res_error"));
            err = new com.torlatro.entity.ErrorEntity();
            err.setErrcode(errcode);
            err.setErrmsg(errmsg);
        } catch (Exception e) {
            err = null;
        }
        return err;

    }
}
