/*
 * Plays sound effects through a SoundPool and one looping background track through a MediaPlayer,
 * kept in a single lazily created instance. The constructor only maps numeric file ids to asset
 * paths. init must run before any play, stop or volume call, because it creates the pool and the
 * player, loads each mapped file and prepares the track. playSe records each effect's stream under
 * a caller-chosen id so that stopSe and stopAllSe can stop it later. Volumes are percentages, with
 * 100 as full, scaled to the 0.0 to 1.0 range of the platform calls.
 */
package jp.co.pridera.ChainsawBunny;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SoundManager {
    /**
     * SoundPool id of each loaded sample, keyed by file id. init fills it only for files that
     * opened, so playSe skips ids that failed or have no mapping.
     */
    private Map<Integer, Integer> soundIds;
    /**
     * Ids have gaps: 2 and 4, for example, have no file, so playSe with such an id plays nothing.
     */
    private Map<Integer, String> soundFiles;
    private SoundPool soundPool;
    private MediaPlayer bgmPlayer;
    private int seVolume;
    private int bgmVolume;
    private boolean ready;
    /**
     * Caller-chosen id mapped to a SoundPool stream id. A second playSe with the same id replaces
     * the entry, so stopSe then stops only the newer stream.
     */
    private Map<Integer, Integer> playingStreams;
    /**
     * Set only when pauseBgm actually paused playback. resumeBgm starts the track only while it is
     * set, and stopBgm clears it.
     */
    private boolean bgmPaused;
    private static SoundManager instance = null;
    
    private SoundManager() {
        ready = false;
        seVolume = 100;
        bgmVolume = 100;
        soundFiles = new HashMap<Integer, String>();
        soundIds = new HashMap<Integer, Integer>();
        playingStreams = new HashMap<Integer, Integer>();
        soundFiles.put(1,"wav/CB_SE01b.ogg");
        soundFiles.put(3,"wav/CB_SE02.ogg");
        soundFiles.put(5,"wav/CB_SE03b.ogg");
        soundFiles.put(6,"wav/CB_SE04.ogg");
        soundFiles.put(7,"wav/CB_SE05.ogg");
        soundFiles.put(8,"wav/CB_SE06.ogg");
        soundFiles.put(9,"wav/CB_SE07.ogg");
        soundFiles.put(11,"wav/CB_SE08b.ogg");
        soundFiles.put(12,"wav/CB_SE08c.ogg");
        soundFiles.put(13,"wav/CB_SE08d.ogg");
        soundFiles.put(14,"wav/CB_SE08e.ogg");
        soundFiles.put(15,"wav/CB_SE08g.ogg");
        soundFiles.put(16,"wav/CB_SE10a.ogg");
        soundFiles.put(17,"wav/CB_SE10b.ogg");
        soundFiles.put(18,"wav/CB_SE11_loop.ogg");
        soundFiles.put(19,"wav/CB_SE11.ogg");
        soundFiles.put(20,"wav/CB_SE12.ogg");
        soundFiles.put(21,"wav/CB_SE14.ogg");
        soundFiles.put(22,"wav/CB_SE15.ogg");
        soundFiles.put(23,"wav/CB_SE16.ogg");
        soundFiles.put(24,"wav/CB_SE17.ogg");
        soundFiles.put(25,"wav/CB_SE18a_loop.ogg");
        soundFiles.put(26,"wav/CB_SE18a.ogg");
        soundFiles.put(27,"wav/CB_SE18b_loop.ogg");
        soundFiles.put(28,"wav/CB_SE18b.ogg");
        soundFiles.put(29,"wav/CB_SE19.ogg");
        soundFiles.put(30,"wav/CB_SE20a.ogg");
        soundFiles.put(31,"wav/CB_SE20b.ogg");
        soundFiles.put(32,"wav/CB_SE21a.ogg");
        soundFiles.put(33,"wav/CB_SE21b.ogg");
        soundFiles.put(34,"wav/CB_SE21c.ogg");
        soundFiles.put(39,"wav/CB_JING23.ogg");
        soundFiles.put(40,"wav/CB_SE25a.ogg");
        soundFiles.put(41,"wav/CB_SE26.ogg");
        soundFiles.put(42,"wav/CB_SE27.ogg");
        ready = false;
        bgmPaused = false;
        
    }
    
    /**
     * Creates the instance on the first call; init must still be called before anything plays.
     */
    public static SoundManager getInstance() {
        
        if(instance == null) {
            instance = new SoundManager();
        }
        
        return instance;
    }
    
    public final void setSeVolume(int vol) {
        
        seVolume = vol;
    }
    
    /**
     * Plays nothing when the effect volume is 0 or the file id was not loaded. Each side's volume
     * is scaled by the effect setting; for example, leftVolume 0.8 with seVolume 50 gives 0.4.
     * loop goes to SoundPool unchanged, where -1 repeats until stopped and 0 plays once.
     */
    public final void playSe(int fileId,int loop,int priority,float leftVolume,float rightVolume,int id) {
        
        if(seVolume > 0) {
            
            if(soundIds.containsKey(fileId)) {
                
                float volume = seVolume / 100.0f;
                
                int soundId = soundIds.get(fileId);
                
                int streamId = soundPool.play(soundId, leftVolume*volume, rightVolume*volume, priority, loop, 1.0f);
                
                playingStreams.put(id, streamId);
                
            }
            
        }
    }
    
    /**
     * Creates a pool that plays up to 10 streams at once and loads every mapped file; a file that
     * fails to open is skipped with a stack trace. The background track is then prepared
     * synchronously. The stored volumes are applied last, because setBgmVolume needs bgmPlayer to
     * exist.
     */
    public final void init(Context context) {
        
        bgmPlayer = new MediaPlayer();
        
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,0);
        
        Iterator<Integer> iter = soundFiles.keySet().iterator();
        
        while(iter.hasNext()) {
            int fileId = iter.next();
            
            if(soundFiles.containsKey(fileId)) {
                try {
                    AssetFileDescriptor fd = context.getResources().getAssets().openFd(soundFiles.get(fileId));
                    // SoundPool loads in the background, so a playSe right after init may find the
                    // sample not yet ready.
                    int soundId = soundPool.load(fd,0);
                    // SoundPool keeps its own copy of the descriptor, so this one can be closed.
                    fd.close();
                    soundIds.put(fileId, soundId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // With looping on, playBgm repeats the track until it is paused or stopped.
        bgmPlayer.setLooping(true);
        
        AssetFileDescriptor desc;
        try {
            desc = context.getResources().getAssets().openFd("wav/BunnyBgm01.ogg");
		bgmPlayer.setDataSource(desc.getFileDescriptor(),desc.getStartOffset(),desc.getLength());
		// The player no longer needs the descriptor once setDataSource returns.
		desc.close();
		bgmPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Settings from GameData replace the default of 100 for both volumes.
        seVolume = GameData.getInstance().getSettingsStorage().getSeVolume();
        setBgmVolume(GameData.getInstance().getSettingsStorage().getBgmVolume());
        
    }
    
    public final void resumeBgm() {
        if(bgmPaused) {
            bgmPlayer.start();
        }
    }
    
    /**
     * Takes a percentage; for example, 70 gives 0.7 on both channels.
     */
    public final void setBgmVolume(int vol) {
        bgmVolume = vol;
        bgmPlayer.setVolume(bgmVolume*0.01f, bgmVolume*0.01f);
    }
    
    /**
     * Starts, or resumes from a pause, only when the track is not already playing.
     */
    public final void playBgm() {
        if(!bgmPlayer.isPlaying()) {
            bgmPlayer.start();
        }
    }
    
    public final void stopSe(int id) {
        if(playingStreams.containsKey(id)) {
            soundPool.stop(playingStreams.get(id));
            playingStreams.remove(id);
        }
    }
    
    public final void pauseBgm() {
        if(bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
            bgmPaused = true;
        }
    }
    
    /**
     * After stop, a MediaPlayer must be prepared again before start works. The track is prepared
     * here, so the next playBgm starts it from the beginning.
     */
    public final void stopBgm() {
        bgmPaused = false;
        if(bgmPlayer.isPlaying()) {
            bgmPlayer.stop();
        }
        
        try {
            bgmPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stops every recorded stream and forgets all of their ids.
     */
    public final void stopAllSe() {
        Iterator<Integer> iter = playingStreams.values().iterator();
        
        while(iter.hasNext()) {
            int stream = iter.next();
            soundPool.stop(stream);
        }
        
        playingStreams.clear();
    }
    
    /**
     * Frees both players and sets them to null. After this, init must run again before any play,
     * stop or volume call works.
     */
    public final void release() {
        
        stopAllSe();
        
        soundPool.release();
        
        soundPool = null;
        
        bgmPlayer.stop();
        bgmPlayer.release();
        bgmPlayer = null;
    }
}
