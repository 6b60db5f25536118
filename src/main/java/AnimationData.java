/**
 * Builds a three-part animation from a numbered track. applyTrack picks one of twenty resource-id
 * arrays. sampleTrack keeps that array's element 0 and element 3 and fills the slot between them
 * with a random different id. loadFrames then parses each of those three resources into a frame
 * count, a length and a FrameEntry table for that part. frameCounts, frameLengths and frames are
 * replaced on every load, while totalLength is only ever added to.
 */
final class AnimationData extends GameUtil
{
    int spacing;
    int totalLength;
    /**
     * Indexed by part 0 to 2 after applyTrack; frames[t] holds exactly frameCounts[t] entries.
     */
    int[] frameCounts;
    int[] frameLengths;
    FrameEntry[][] frames;
    /**
     * Resource ids for track 1. Each track array needs at least four entries, because applyTrack
     * reads index 3 directly.
     */
    int[] track1;
    int[] track2;
    int[] track3;
    int[] track4;
    int[] track5;
    int[] track6;
    int[] track7;
    int[] track8;
    int[] track9;
    int[] track10;
    int[] track11;
    int[] track12;
    int[] track13;
    int[] track14;
    int[] track15;
    int[] track16;
    int[] track17;
    int[] track18;
    int[] track19;
    int[] track20;

    /**
     * Index values outside 1 to 20 match no case and leave the current frames untouched.
     */
    final void applyTrack(int trackIndex)
    {
        switch (trackIndex)
        {
        case 1:
            // With track1 = {101, 102, 103, 104, 105}, sampleTrack returns {101, x, 104}, where x
            // is 102, 103 or 105. Those three ids are then loaded as parts 0 to 2.
            loadFrames(sampleTrack(track1, 3, track1[0], track1[3]), 3);
            break;
        case 2:
            loadFrames(sampleTrack(track2, 3, track2[0], track2[3]), 3);
            break;
        case 3:
            loadFrames(sampleTrack(track3, 3, track3[0], track3[3]), 3);
            break;
        case 4:
            loadFrames(sampleTrack(track4, 3, track4[0], track4[3]), 3);
            break;
        case 5:
            loadFrames(sampleTrack(track5, 3, track5[0], track5[3]), 3);
            break;
        case 6:
            loadFrames(sampleTrack(track6, 3, track6[0], track6[3]), 3);
            break;
        case 7:
            loadFrames(sampleTrack(this.track7, 3, this.track7[0], this.track7[3]), 3);
            break;
        case 8:
            loadFrames(sampleTrack(track8, 3, track8[0], track8[3]), 3);
            break;
        case 9:
            loadFrames(sampleTrack(track9, 3, track9[0], track9[3]), 3);
            break;
        case 10:
            loadFrames(sampleTrack(track10, 3, track10[0], track10[3]), 3);
            break;
        case 11:
            loadFrames(sampleTrack(track11, 3, track11[0], track11[3]), 3);
            break;
        case 12:
            loadFrames(sampleTrack(track12, 3, track12[0], track12[3]), 3);
            break;
        case 13:
            loadFrames(sampleTrack(track13, 3, track13[0], track13[3]), 3);
            break;
        case 14:
            loadFrames(sampleTrack(track14, 3, track14[0], track14[3]), 3);
            break;
        case 15:
            loadFrames(sampleTrack(track15, 3, track15[0], track15[3]), 3);
            break;
        case 16:
            loadFrames(sampleTrack(track16, 3, track16[0], track16[3]), 3);
            break;
        case 17:
            loadFrames(sampleTrack(track17, 3, track17[0], track17[3]), 3);
            break;
        case 18:
            loadFrames(sampleTrack(track18, 3, track18[0], track18[3]), 3);
            break;
        case 19:
            loadFrames(sampleTrack(track19, 3, track19[0], track19[3]), 3);
            break;
        case 20:
            loadFrames(sampleTrack(track20, 3, track20[0], track20[3]), 3);
            break;
        }
    }

    /**
     * Returns maxCount ids: first at the start, last at the end, and the middle slots filled with
     * random distinct entries from src.
     */
    private static int[] sampleTrack(int[] src, int maxCount, int first, int last)
    {
        // maxCount is capped at the source length, so dst never has more slots than src has
        // entries.
        int length = src.length;
        if (maxCount > length)
            maxCount = length;

        int[] dst = new int[maxCount];
        // Slots start at -1, so an unfilled slot never blocks a candidate unless the candidate
        // itself is -1.
        for (int i = 0; i < maxCount; i++)
            dst[i] = -1;

        dst[0] = first;
        dst[maxCount - 1] = last;
        // Filling starts at slot 1, because slot 0 and the last slot already hold first and last.
        int counter = 1;
        do
        {
            int distinctCount = 0;
            // A random index is drawn on each pass. Its entry is kept only when it differs from
            // every slot, so copies of first, last or an earlier pick are rejected and another
            // draw follows.
            int idx = GameUtil.random(length);
            for (int j = 0; j < maxCount; j++)
            {
                if (dst[j] != src[idx])
                    distinctCount++;
            }
            // distinctCount equals maxCount only when no slot matched the candidate.
            if (distinctCount == maxCount)
            {
                dst[counter] = src[idx];
                counter++;
            }
        }
        while (counter != maxCount - 1);

        return dst;
    }

    private void loadFrames(int[] resourceIds, int count)
    {
        // Each call replaces these arrays, so earlier parsed data is dropped; resourceIds must
        // hold at least count ids.
        this.frameCounts = new int[count];
        this.frameLengths = new int[count];
        this.frames = new FrameEntry[count][];

        for (int t = 0; t < count; t++)
        {
            byte[] buf = GameUtil.loadResource(resourceIds[t], true);
            // GameUtil.readPos is the shared cursor for the GameUtil readers, so it is set before
            // each field group. The frame count is read at offset 0, the length at offset 36 and
            // the entries from offset 50.
            GameUtil.readPos = 0;
            this.frameCounts[t] = GameUtil.readUnsigned(buf);
            GameUtil.readPos = 36;
            this.frameLengths[t] = GameUtil.readInt(buf);

            this.frames[t] = new FrameEntry[this.frameCounts[t]];
            GameUtil.readPos = 50;
            // Entries are read back to back, each as one readByte for kind followed by seven
            // readInt calls in the order index, x, y, w, h, dx, dy.
            for (int f = 0; f < this.frameCounts[t]; f++)
            {
                this.frames[t][f] = new FrameEntry();
                this.frames[t][f].kind = GameUtil.readByte(buf);
                this.frames[t][f].index = GameUtil.readInt(buf);
                this.frames[t][f].x = GameUtil.readInt(buf);
                this.frames[t][f].y = GameUtil.readInt(buf);
                this.frames[t][f].w = GameUtil.readInt(buf);
                this.frames[t][f].h = GameUtil.readInt(buf);
                this.frames[t][f].dx = GameUtil.readInt(buf);
                this.frames[t][f].dy = GameUtil.readInt(buf);
            }
            // totalLength is not cleared in this method, so each part's length adds to whatever it
            // already held.
            this.totalLength += this.frameLengths[t];
        }
    }
}
