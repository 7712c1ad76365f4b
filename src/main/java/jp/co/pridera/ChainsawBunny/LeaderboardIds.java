package jp.co.pridera.ChainsawBunny;

public final class LeaderboardIds {
    private static int codeA = 880867;
    private static int codeB = 887727;
    private static int codeC = 888827;
    
    /**
     * True only for one of the three leaderboard ids. Any other value gives false.
     */
    public static boolean isKnownCode(int code) {
        return (code == codeA || code == codeB || code == codeC);
        
    }
}
