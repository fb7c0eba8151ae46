/*
 * Wraps Play Games sign-in and Snapshots saved games behind one shared instance. saveGameData and
 * loadGameData go through executeService, which runs their work at once if an earlier check found
 * the player authenticated, and otherwise asks isAuthenticated first. That check is also where
 * mSnapshotsClient is created, so both operations depend on it. Each operation opens the named
 * snapshot, passes the open result through processSnapshotOpenResult to settle conflicts, then
 * either writes and commits or reads and discards. showSavedGamesUI stores a selection callback
 * and launches the picker, and the host activity must forward its onActivityResult here so that a
 * picked or new save reaches that callback.
 */
package com.dorvafen.mfsdk.google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.dorvafen.mfsdk.tools.MLog;

import java.io.IOException;
import java.util.Date;

public class GameDataManager {

    /**
     * Request code passed to startActivityForResult when the saved-games picker is launched.
     */
    private static final int RC_SAVED_GAMES = 9009;
    private static final String TAG = "GameDataManager";

    private SnapshotsClient mSnapshotsClient;
    /**
     * Caps the conflict-resolution recursion in processSnapshotOpenResult; with 5, the calls at
     * retry counts 0 through 5 each resolve once, so a sixth conflict in a row fails the task.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;

    /**
     * Created lazily from the first activity passed to googleGameSignIn or checkSignInStatus and
     * reused afterwards.
     */
    private GamesSignInClient gamesSignInClient;

    /**
     * Set to true only by a successful checkSignInStatus and never cleared here; googleGameSignIn
     * does not set it, so the first save or load after an interactive sign-in still runs the
     * check.
     */
    private boolean isSignIn;

    /**
     * Volatile so the double-checked locking in getInstance does not hand out a partly built
     * instance to another thread.
     */
    private static volatile GameDataManager instance;

    public static GameDataManager getInstance(){
        if (instance==null){
            synchronized (GameDataManager.class){
                if (instance==null){
                    instance = new GameDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gate for save and load: until the player has been marked signed in, the runnable is deferred
     * until checkSignInStatus confirms authentication.
     */
    private void executeService(Activity activity,Runnable runnable,MSaveGameDataCallback saveGameDataCallback,MLoadGameDataCallback loadGameDataCallback){
        if (isSignIn){
            runnable.run();
        }else {
            checkSignInStatus(activity,runnable,saveGameDataCallback,loadGameDataCallback);
        }
    }

    /**
     * Starts an interactive sign-in and maps the result to the callback: a task failure passes its
     * exception message, and a completed but unauthenticated result reports "Sign in failure".
     */
    public void googleGameSignIn(Activity activity,MGoogleGameSignInCallBack callBack){
        if (gamesSignInClient==null){
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        }
        gamesSignInClient.signIn().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callBack.onFailure(e.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                if (authenticationResult.isAuthenticated()){
                    callBack.onSuccess();
                }else {
                    callBack.onFailure("Sign in failure");
                }
            }
        });
    }

    /**
     * Checks the current authentication status rather than starting a sign-in.
     */
    private void checkSignInStatus(Activity activity, Runnable onSuccess, MSaveGameDataCallback saveGameDataCallback, MLoadGameDataCallback loadGameDataCallback){
        if (gamesSignInClient==null){
            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        }
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // A failed task counts as not signed in, so getResult is only read from a
                // successful task.
                boolean isAuthenticated = task.isSuccessful() && task.getResult().isAuthenticated();
                MLog.d(TAG,"isAuthenticated:"+isAuthenticated);
                if (isAuthenticated){
                    // Caching the flag lets later calls skip this check; the snapshots client is
                    // created before the runnable runs so the save or load code can use it.
                    isSignIn = true;
                    // Continue with Play Games Services
                    mSnapshotsClient = PlayGames.getSnapshotsClient(activity);
                    onSuccess.run();
                }else {
                    // Save and load each pass only their own callback and null for the other, so
                    // only the caller's callback hears about the missing sign-in.
                    if (saveGameDataCallback!=null){
                        saveGameDataCallback.onNonSignIn();
                    }
                    if (loadGameDataCallback!=null){
                        loadGameDataCallback.onNonSignIn();
                    }
                }
            }
        });
    }

    /**
     * Saves data under name, creating the snapshot if it does not exist; the string is stored via
     * getBytes() with the platform default charset, and description and coverImage go into the
     * metadata change applied on commit.
     */
    public void saveGameData(Activity activity,final String name,final String description,final String data, final Bitmap coverImage, final MSaveGameDataCallback callback){
        executeService(activity, new Runnable() {
            @Override
            public void run() {
                // The lock covers only opening the snapshot and attaching listeners; the listeners
                // themselves run later, when the tasks complete.
                synchronized (GameDataManager.this){
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> open = mSnapshotsClient.open(name, true);
                    open.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            MLog.e(TAG,"Error while opening Snapshot."+e.getMessage());
                            callback.onFailure(e.getMessage());
                        }
                    }).continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                            // If open failed, getResult throws here, so this chained task fails
                            // too and its failure listener below has to skip the already reported
                            // error.
                            return processSnapshotOpenResult(activity, task.getResult(), 0);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                        @Override
                        public void onSuccess(Snapshot snapshot) {
                            if (snapshot!=null){
                                //更新snapshot内容
                                if (snapshot.getSnapshotContents().writeBytes(data.getBytes())){
                                    SnapshotMetadataChange snapshotMetadataChange = new SnapshotMetadataChange.Builder()
                                            .setCoverImage(coverImage)
                                            .setDescription(description)
                                            .build();
                                    // The commit result is reported separately: success hands back
                                    // the new metadata, and failure passes the exception message.
                                    mSnapshotsClient.commitAndClose(snapshot,snapshotMetadataChange).addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
                                        @Override
                                        public void onSuccess(SnapshotMetadata snapshotMetadata) {
                                            callback.onSuccess(snapshotMetadata);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            callback.onFailure(e.getMessage());
                                        }
                                    });
                                }else {
                                    MLog.e(TAG,"Error while writing Snapshot contents.");
                                    mSnapshotsClient.discardAndClose(snapshot);
                                    callback.onFailure("Error while writing Snapshot contents.");
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Open failures were reported above; this reports failed conflict resolution.
                            if (open.isSuccessful()) {
                                callback.onFailure(e.getMessage());
                            }
                        }
                    });
                }
            }
        },callback,null);
    }

    /**
     * Loads the named snapshot as a string decoded with the platform default charset, matching how
     * saveGameData encodes it; because open is called with create set to true, a name that does
     * not exist yet opens a new snapshot rather than failing.
     */
    public void loadGameData(Activity activity,final String name,final MLoadGameDataCallback callback){
        executeService(activity, new Runnable() {
            @Override
            public void run() {
                synchronized (GameDataManager.this){
                    // The most-recently-modified policy asks the service to settle conflicts on
                    // open; any conflict it still returns goes through processSnapshotOpenResult.
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> open = mSnapshotsClient.open(name, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
                    open.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            MLog.e(TAG,"Error while opening Snapshot."+e.getMessage());
                            callback.onFailure(e.getMessage());
                        }
                    }).continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                            return processSnapshotOpenResult(activity, task.getResult(), 0);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Snapshot>() {
                        @Override
                        public void onSuccess(Snapshot snapshot) {
                            // A read IOException turns into onFailure with the exception message
                            // appended, so the caller gets one of the two callbacks.
                            try {
                                callback.onSuccess(new String(snapshot.getSnapshotContents().readFully()));
                            }catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailure("Error while reading contents."+ e.getMessage());
                            }
                            // Runs after either outcome and closes the snapshot without
                            // committing, since a load changes nothing.
                            mSnapshotsClient.discardAndClose(snapshot);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Open failures were reported above; this reports failed conflict resolution.
                            if (open.isSuccessful()) {
                                callback.onFailure(e.getMessage());
                            }
                        }
                    });
                }
            }
        },null,callback);

    }

    /**
     * Returns a task that yields the snapshot to use. With no conflict, it wraps result.getData()
     * in an already completed task. With a conflict, it resolves it and recurses on the new open
     * result, raising retryCount each time until a result without a conflict arrives or the limit
     * throws.
     */
    Task<Snapshot> processSnapshotOpenResult(Activity theActivity,SnapshotsClient.DataOrConflict<Snapshot> result,int retryCount){

        // A result flagged as a conflict but with a null conflict falls through to the no-conflict
        // path and returns getData().
        if (result.isConflict()&&result.getConflict()!=null){
            // There was a conflict, so resolve the conflict. The resolveConflict method
            // automatically makes the resolved snapshot available through a
            // DataOrConflict object.
            MLog.d(TAG,"Has conflict to resolved.");
            Snapshot snapshot = result.getConflict().getSnapshot();
            Snapshot conflictingSnapshot = result.getConflict().getConflictingSnapshot();
            long snapshotModifiedTime = snapshot.getMetadata().getLastModifiedTimestamp();
            long conflictSnapshotModifiedTime = conflictingSnapshot.getMetadata().getLastModifiedTimestamp();
            Snapshot preferredSnapshot = snapshot;
            // Keeps the local snapshot when the timestamps are equal; for example, 100 vs 250
            // picks the conflicting snapshot, while 250 vs 100 or 100 vs 100 keeps the first.
            if (snapshotModifiedTime < conflictSnapshotModifiedTime) {
                MLog.d(TAG,"snapshotModifiedTime:"+snapshotModifiedTime+",conflictSnapshotModifiedTime"+conflictSnapshotModifiedTime);
                // Conflicting snapshot was modified more recently, use it instead.
                preferredSnapshot = conflictingSnapshot;
            }
            // A fresh client from the given activity does the resolving, not mSnapshotsClient.
            SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(theActivity);
            return snapshotsClient.resolveConflict(
                    result.getConflict().getConflictId(), preferredSnapshot)
                    .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                            // Checked after each resolve finishes: at retryCount 5 the sixth
                            // resolve has already run, and the chain fails with this exception,
                            // which reaches the caller's failure listener.
                            if (retryCount >= MAX_SNAPSHOT_RESOLVE_RETRIES) {
                                // Retry limit reached - fail with an informative exception.
                                throw new Exception("Could not resolve snapshot conflicts");
                            }

                            MLog.d(TAG,"Try resolving another conflict:"+retryCount);
                            return processSnapshotOpenResult(theActivity, task.getResult(),
                                    retryCount + 1);
                        }
                    });

        }else{
            MLog.d(TAG,"no conflict");
        }

        // Only reached when there is no conflict, since the conflict branch returns.
        TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
        source.setResult(result.getData());
        return source.getTask();
    }

    /**
     * Stores selectedCallback for onActivityResult, then launches the picker with add and delete
     * buttons enabled and at most maxNumberOfSavedGamesToShow entries.
     */
    public void showSavedGamesUI(final Activity activity,String title, int maxNumberOfSavedGamesToShow,MGameDataSelectedCallback selectedCallback){
        this.selectedCallback = selectedCallback;
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        Task<Intent> intentTask =
                snapshotsClient.getSelectSnapshotIntent(
                        title, /* title */
                        true, /* allow add button */
                        true, /* allow delete button */
                        maxNumberOfSavedGamesToShow);

        intentTask.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(@NonNull Intent intent) {
                activity.startActivityForResult(intent,RC_SAVED_GAMES);
            }
        });
    }

    /**
     * Branches only on which extra the returned intent carries, not on requestCode or resultCode;
     * a null intent does nothing.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data){
        if (data!=null){
            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)){
                // Load a snapshot
                SnapshotMetadata snapshotMetadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                final String saveName = snapshotMetadata.getUniqueName();
                // Failure and not-signed-in are ignored here, so for a saved game selectedCallback
                // fires only after a successful load.
                loadGameData(activity, saveName, new MLoadGameDataCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (selectedCallback!=null){
                            selectedCallback.onSelected(saveName,data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                    @Override
                    public void onNonSignIn() {

                    }
                });

            }else if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)){
                // Unique name for a new snapshot
                String unique = new Date().getTime() + "";
                // Names a new save from the current time in milliseconds, so a time of 12345 gives
                // "snapshotTemp-12345", and reports it with empty data; nothing is written until
                // the caller saves under that name.
                String saveName = "snapshotTemp-" + unique;
                if (selectedCallback!=null){
                    selectedCallback.onSelected(saveName,"");
                }
            }
        }
    }

    /**
     * Set by showSavedGamesUI and read in onActivityResult; each picker launch replaces the
     * previous callback.
     */
    private MGameDataSelectedCallback selectedCallback;

    /**
     * onNonSignIn fires when the authentication check before a save finds no signed-in player.
     */
    public interface MSaveGameDataCallback{
        public void onSuccess(SnapshotMetadata snapshotMetadata);
        public void onFailure(String msg);
        public void onNonSignIn();
    }

    public interface MLoadGameDataCallback{
        public void onSuccess(String data);
        public void onFailure(String msg);
        public void onNonSignIn();
    }

    /**
     * Receives the save name and its contents, or an empty string for a newly requested save.
     */
    public interface MGameDataSelectedCallback{
        public void onSelected(String name,String data);
    }

    /**
     * onFailure carries either the sign-in exception message or "Sign in failure".
     */
    public interface MGoogleGameSignInCallBack{
        public void onSuccess();
        public void onFailure(String msg);
    }

}
