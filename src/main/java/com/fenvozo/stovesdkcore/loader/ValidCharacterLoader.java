/*
 * Posts one character check: onTask calls validCharacter, which puts the OnlineSetting market game
 * id and the character number given at construction into a ValidCharacterEntity, posts it to the
 * STOVE_SERVER_API_AUTH_VAILD_CHARACTER URL and returns the parsed ValidCharacterResult, or null
 * once loadFail has run.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.ValidCharacterEntity;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Checks the game character the game chose for the logged-in member; the server answers with
 * its number and name.
 */
public class ValidCharacterLoader extends LoadTask<ValidCharacterResult> {

    private static final String TAG = "ValidCharacterLoader";

    private Context mContext;
    /**
     * A long sent exactly as given; the loader does not check it against 0 or against any list of
     * the member's characters.
     */
    private long characterNo;

    public ValidCharacterLoader(Context context, long characterNo, OnLoadListener<ValidCharacterResult> listener) {
        super(listener);
        this.mContext = context;
        this.characterNo = characterNo;
    }

    @Override
    public ValidCharacterResult onTask() {
        ValidCharacterResult result = null;

        // Any exception becomes loadFail with code 39001, and onTask then returns null.
        try {
            result = validCharacter();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }

        return result;
    }

    private ValidCharacterResult validCharacter() {
        StoveLogger.d(TAG, "validCharacter()");

        ValidCharacterEntity validCharacterEntity = new ValidCharacterEntity(OnlineSetting.getInstance().getMarketGameId(), characterNo);

        StoveUrlRequest request = new StoveUrlRequest();

        // The result of requestPost is cast down, so a ClassCastException here would be caught in
        // onTask and reported as code 39001, the same as a network failure.
        return (ValidCharacterResult) request.requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_VAILD_CHARACTER, validCharacterEntity, ValidCharacterResult.class, true);
    }
}
