package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Games achievements client. Some operations report results only after the server
 * replies, while others report success as soon as the request is sent.
 */
public class MCSGoogleGamesAchievements {
    private final Activity gamesActivity;
    private final GoogleSignInAccount signInAccount;

    /**
     * Package-private: instances are created inside this package with an activity and a signed-in
     * account, and every call below builds its achievements client from this pair.
     */
    MCSGoogleGamesAchievements(Activity gamesActivity, GoogleSignInAccount signInAccount) {
        this.gamesActivity = gamesActivity;
        this.signInAccount = signInAccount;
    }

    public interface AchievementListCallback {
        void onSuccess(List<MCSAchievement> achievements);
        void onError(MCSocialException exception);
    }
    /**
     * Возвращает список ачивок с признаками их разблокировки для пользователя
     * @param forceReload принудительно перечитывать данные с сервера
     * @param callback обработчик ответа
     */
    public void getList(boolean forceReload, final AchievementListCallback callback) {
        // forceReload = true asks the server for fresh data; false allows cached values. The
        // callback runs once, either onSuccess or onError.
        Games.getAchievementsClient(gamesActivity, signInAccount)
            .load(forceReload)
            .addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                    if (task.isSuccessful()) {
                        AnnotatedData<AchievementBuffer> data = task.getResult();
                        // A successful task may still carry no buffer; that case goes to onError
                        // with the same code and message as a failed load.
                        AchievementBuffer buffer = data.get();
                        if (buffer != null) {
                            // Each Achievement from the buffer is wrapped in an MCSAchievement
                            // here, so the callback receives a plain list rather than the buffer
                            // itself. With 12 achievements the list is sized to 12 up front.
                            final List<MCSAchievement> result = new ArrayList<>(buffer.getCount());
                            for (int i = 0; i < buffer.getCount(); i++) {
                                Achievement achievement = buffer.get(i);
                                result.add(new MCSAchievement(achievement));
                            }
                            buffer.release();
                            callback.onSuccess(result);
                        } else {
                            callback.onError(new MCSocialException(-1, "Не удалось получить ачивки"));
                        }
                    } else {
                        // Every failure uses code -1 and the same message, so callers cannot tell
                        // a failed task from a missing buffer.
                        callback.onError(new MCSocialException(-1, "Не удалось получить ачивки"));
                    }
                }
            });
    }

    public interface ShowAchievementsCallback {
        void onError(MCSocialException exception);
    }

    /**
     * Отображает системное диалоговое окно, показывающее все ачивки в игре
     * @param callback обработчик ошибки (сейчас не вызывается)
     */
    public void showAll(final ShowAchievementsCallback callback) {
        Games.getAchievementsClient(gamesActivity, signInAccount)
            .getAchievementsIntent()
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
                        @Override
                        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                            // 9003 is the request code passed to startActivityForResult below;
                            // only that result unregisters this listener, so the two values must
                            // stay equal or the listener is never removed.
                            if (requestCode == 9003) {
                                MCSLifecycle.unregisterResultListener(this);
                            }
                        }
                    });

                    // When no activity is current, the intent is never launched and the listener
                    // registered above stays in place, and the callback is not called either.
                    Activity activity = MCSLifecycle.currentActivity();
                    if (activity != null) {
                        activity.startActivityForResult(intent, 9003);
                    }
                }
            });
    }

    public interface AchievementCallback {
        void onSuccess(String achievementId);
        void onError(String achievementId, MCSocialException exception);
    }

    /**
     * Разблокировка указанной ачивки.
     * @param achievement ачивка
     * @param callback обработчик ответа
     */
    public void unlock(MCSAchievement achievement, AchievementCallback callback) {
        unlock(achievement.achievementId(), callback);
    }
    /**
     * Разблокировка указанной ачивки.
     * @param achievementId идентификатор ачивки
     * @param callback обработчик ответа
     */
    public void unlock(String achievementId, AchievementCallback callback) {
        // unlock is fire-and-forget: success is reported at once, before the server confirms, so
        // onError is never called from here.
        Games.getAchievementsClient(gamesActivity, signInAccount).unlock(achievementId);
        callback.onSuccess(achievementId);
    }

    /**
     * Изменяет состояние ачивки на Revealed если она в изначальном статусе HIDDEN
     * @param achievement ачивка
     * @param callback обработчик ответа
     */
    public void reveal(MCSAchievement achievement, AchievementCallback callback) {
        reveal(achievement.achievementId(), callback);
    }
    /**
     * Изменяет состояние ачивки на Revealed если она в изначальном статусе HIDDEN
     * @param achievementId идентификатор ачивки
     * @param callback обработчик ответа
     */
    public void reveal(final String achievementId, final AchievementCallback callback) {
        // Unlike unlock and increment, this waits for the server reply, so the callback reflects
        // the real outcome.
        Games.getAchievementsClient(gamesActivity, signInAccount)
            .revealImmediate(achievementId)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        callback.onSuccess(achievementId);
                    } else {
                        callback.onError(achievementId, new MCSocialException(-1, "Не удалось ачивку сделать видимой для игрока"));
                    }
                }
            });
    }

    /**
     * Инкрементирует количество шагов выполнения для указанной многоэтапной ачивки.
     * @param achievement многоэтапная ачивка
     * @param numSteps количество шагов прохождения
     * @param callback обработчик ответа
     */
    public void increment(MCSAchievement achievement, int numSteps, AchievementCallback callback) {
        increment(achievement.achievementId(), numSteps, callback);
    }

    /**
     * Инкрементирует количество шагов выполнения для указанной многоэтапной ачивки.
     * @param achievementId идентификатор многоэтапной ачивки
     * @param numSteps количество шагов прохождения
     * @param callback обработчик ответа
     */
    public void increment(final String achievementId, int numSteps, final AchievementCallback callback) {
        // Like unlock, the increment is sent without waiting for a result, and onSuccess fires
        // immediately even if the id is unknown or the achievement is not multi-step.
        Games.getAchievementsClient(gamesActivity, signInAccount).
            increment(achievementId, numSteps);
        callback.onSuccess(achievementId);
    }

    /**
     * Устанавливает состояние прохождения многоэтапной ачивки.
     * @param achievement многоэтапная ачивка
     * @param steps количество шагов
     * @param callback обработчик ответа
     */
    public void setSteps(MCSAchievement achievement, int steps, AchievementCallback callback) {
        setSteps(achievement.achievementId(), steps, callback);
    }

    /**
     * Устанавливает состояние прохождения многоэтапной ачивки.
     * @param achievementId идентификатор многоэтапной ачивки
     * @param steps количество шагов
     * @param callback обработчик ответа
     */
    public void setSteps(final String achievementId, int steps, final AchievementCallback callback) {
        Games.getAchievementsClient(gamesActivity, signInAccount)
            .setStepsImmediate(achievementId, steps)
            .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    // setStepsImmediate can finish successfully yet yield false; that case is
                    // treated as an error too, so onSuccess only runs for a successful task with a
                    // true result.
                    if (task.isSuccessful() && task.getResult()) {
                        callback.onSuccess(achievementId);
                    } else {
                        callback.onError(achievementId, new MCSocialException(-1, "Не удалось установить значение многоэтапной ачивки"));
                    }
                }
            });
    }
}
