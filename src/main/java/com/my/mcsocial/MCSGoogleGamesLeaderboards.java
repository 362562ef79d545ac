package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScores;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Games leaderboards client, as MCSGoogleGamesAchievements wraps the achievements
 * one. Loads report after the server replies; a submitted score is reported at once.
 */
public class MCSGoogleGamesLeaderboards {
    /**
     * This request code ties the screen's result to the listener registered in show.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    private final Activity gamesActivity;
    private final GoogleSignInAccount signInAccount;

    MCSGoogleGamesLeaderboards(Activity gamesActivity, GoogleSignInAccount signInAccount) {
        this.gamesActivity = gamesActivity;
        this.signInAccount = signInAccount;
    }

    public interface ShowLeaderboardCallback {
        void onError(String leaderboardId, MCSocialException exception);
    }

    /**
     * Отображает системное окно со всеми таблицами рекордов
     * @param callback обработчик ошибки (сейчас не вызывается)
     */
    public void showAll(ShowLeaderboardCallback callback) {
        show(Games.getLeaderboardsClient(gamesActivity, signInAccount).getAllLeaderboardsIntent());
    }

    /**
     * Отображает системное окно с указанной таблицей рекордов
     * @param leaderboardId идентификатор таблицы
     * @param callback обработчик ошибки (сейчас не вызывается)
     */
    public void show(String leaderboardId, ShowLeaderboardCallback callback) {
        show(Games.getLeaderboardsClient(gamesActivity, signInAccount).getLeaderboardIntent(leaderboardId));
    }

    private void show(Task<Intent> intentTask) {
        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // The listener is registered before the screen starts, so the result cannot come
                // before it. It unregisters itself on this code alone.
                MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
                    @Override
                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                        if (requestCode == RC_LEADERBOARD_UI) {
                            MCSLifecycle.unregisterResultListener(this);
                        }
                    }
                });

                Activity activity = MCSLifecycle.currentActivity();
                // Without a current activity, nothing is shown and the callback is not called.
                if (activity != null) {
                    activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                }
            }
        });
    }

    public interface LeaderboardListCallback {
        void onSuccess(List<MCSLeaderboard> leaderboards);
        void onError(MCSocialException exception);
    }

    /**
     * Возвращает список таблиц рекордов игры
     * @param forceReload принудительно перечитывать данные с сервера
     * @param callback обработчик ответа
     */
    public void getList(boolean forceReload, final LeaderboardListCallback callback) {
        Games.getLeaderboardsClient(gamesActivity, signInAccount)
            .loadLeaderboardMetadata(forceReload)
            .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardBuffer>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<LeaderboardBuffer>> task) {
                    // getResult is reached only on success, since a failed task has no result. A
                    // null buffer counts as failure, just like a failed task.
                    LeaderboardBuffer buffer = task.isSuccessful() ? task.getResult().get() : null;
                    if (buffer != null) {
                        final List<MCSLeaderboard> result = new ArrayList<>(buffer.getCount());
                        // Every entry is read into the list before release, because buffer entries
                        // are not usable after it.
                        for (int i = 0; i < buffer.getCount(); i++) {
                            result.add(new MCSLeaderboard(buffer.get(i)));
                        }
                        buffer.release();
                        callback.onSuccess(result);
                    } else {
                        callback.onError(new MCSocialException(-1, "Не удалось получить таблицы рекордов"));
                    }
                }
            });
    }

    public interface GetScoreCallback {
        void onSuccess(MCSLeaderboardScore score);
        void onError(String leaderboardId, MCSocialException exception);
    }

    /**
     * Возвращает рекорд текущего игрока в указанной таблице; нет рекорда - ошибка
     * @param leaderboardId идентификатор таблицы
     * @param timeSpan период (TIME_SPAN_*)
     * @param collection коллекция (COLLECTION_*)
     * @param callback обработчик ответа
     */
    public void getCurrentPlayerScore(final String leaderboardId, int timeSpan, int collection, final GetScoreCallback callback) {
        Games.getLeaderboardsClient(gamesActivity, signInAccount)
            .loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, collection)
            .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                    // A player with no score here gets null, which ends in onError.
                    LeaderboardScore score = task.isSuccessful() ? task.getResult().get() : null;
                    if (score != null) {
                        callback.onSuccess(new MCSLeaderboardScore(leaderboardId, score));
                    } else {
                        callback.onError(leaderboardId, new MCSocialException(-1, "Не удалось получить рекорд игрока"));
                    }
                }
            });
    }

    public interface SubmitScoreCallback {
        void onSuccess(String leaderboardId, long score);
        void onError(String leaderboardId, MCSocialException exception);
    }

    /**
     * Отправляет рекорд игрока в указанную таблицу.
     * @param leaderboardId идентификатор таблицы
     * @param score рекорд
     * @param callback обработчик ответа
     */
    public void submitScore(String leaderboardId, long score, SubmitScoreCallback callback) {
        // Like unlock, the score is sent without waiting for a result, and onSuccess fires at once.
        Games.getLeaderboardsClient(gamesActivity, signInAccount).submitScore(leaderboardId, score);
        callback.onSuccess(leaderboardId, score);
    }

    public interface GetScoreListCallback {
        void onSuccess(MCSLeaderboardScoreList scoreList);
        void onError(String leaderboardId, MCSocialException exception);
    }

    /**
     * Возвращает лучшие рекорды таблицы
     * @param leaderboardId идентификатор таблицы
     * @param timeSpan период (TIME_SPAN_*)
     * @param collection коллекция (COLLECTION_*)
     * @param maxResults сколько рекордов вернуть
     * @param forceReload принудительно перечитывать данные с сервера
     * @param callback обработчик ответа
     */
    public void getTopScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload, GetScoreListCallback callback) {
        Games.getLeaderboardsClient(gamesActivity, signInAccount)
            .loadTopScores(leaderboardId, timeSpan, collection, maxResults, forceReload)
            .addOnCompleteListener(new ScoreListListener(leaderboardId, callback));
    }

    /**
     * Возвращает рекорды таблицы вокруг рекорда текущего игрока
     * @param leaderboardId идентификатор таблицы
     * @param timeSpan период (TIME_SPAN_*)
     * @param collection коллекция (COLLECTION_*)
     * @param maxResults сколько рекордов вернуть
     * @param forceReload принудительно перечитывать данные с сервера
     * @param callback обработчик ответа
     */
    public void getPlayerCenteredScores(String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload, GetScoreListCallback callback) {
        Games.getLeaderboardsClient(gamesActivity, signInAccount)
            .loadPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResults, forceReload)
            .addOnCompleteListener(new ScoreListListener(leaderboardId, callback));
    }

    /**
     * Возвращает следующую или предыдущую страницу рекордов после уже загруженной
     * @param scoreList загруженная страница
     * @param maxResults сколько рекордов вернуть
     * @param direction направление (PageDirection: 0 - следующая, 1 - предыдущая)
     * @param callback обработчик ответа
     */
    public void getMoreScores(MCSLeaderboardScoreList scoreList, int maxResults, int direction, GetScoreListCallback callback) {
        Games.getLeaderboardsClient(gamesActivity, signInAccount)
            .loadMoreScores(scoreList.buffer(), maxResults, direction)
            .addOnCompleteListener(new ScoreListListener(scoreList.leaderboardId(), callback));
    }

    /**
     * Shared by the three score-list loads. It reports the leaderboard id on error, since a failed
     * task has no scores to carry it.
     */
    private static class ScoreListListener implements OnCompleteListener<AnnotatedData<LeaderboardScores>> {
        private final String leaderboardId;
        private final GetScoreListCallback callback;

        ScoreListListener(String leaderboardId, GetScoreListCallback callback) {
            this.leaderboardId = leaderboardId;
            this.callback = callback;
        }

        @Override
        public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScores>> task) {
            LeaderboardScores scores = task.isSuccessful() ? task.getResult().get() : null;
            if (scores != null) {
                // The scores are passed on without release, because getMoreScores pages on from
                // their buffer.
                callback.onSuccess(new MCSLeaderboardScoreList(scores));
            } else {
                callback.onError(leaderboardId, new MCSocialException(-1, "Не удалось получить рекорды"));
            }
        }
    }
}
