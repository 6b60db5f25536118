import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling background layer. Draws the sky, a glow image and the sun, and
 * keeps pooled lists of clouds, bubbles, spikes and stars that are spawned
 * in random patterns as the scroll position advances.
 */
public final class TileLayer2 extends DrawableLayer {

    SpriteList clouds = new SpriteList();
    SpriteList bubbles = new SpriteList();
    SpriteList spikes = new SpriteList();
    SpriteList stars = new SpriteList();
    SpriteSheet sprites = new SpriteSheet(GameUtil.loadResource(0x2a, true));
    Image glowImage;
    int spawnScrollX;
    int paintedScrollX;
    int spawnOffsetX;
    /**
     * Builds the 120x120 translucent glow image from stacked circles.
     *
     * @param graphics Canvas graphics context
     */
	public TileLayer2(Graphics graphics) {
        // 0x3840 is 14400, one ARGB int for each pixel of the 120x120 glow.
        int[] pixels = new int[0x3840];
        for (int i = 0; i < 120; i++)
        {
            for (int j = 0; j < 120; j++)
            {
                int pixel = 0xFFF475;
                short alpha = 0;
                // Twenty concentric rings centered at (60,60) with radii 60, 57, ... 3. Each ring
                // that contains the pixel raises its alpha by 12, so the glow grows more opaque
                // toward the center.
                for (int k = 0; k < 20; k++)
                    if (GameUtil.plotRing(i, j, 60 - k * 3, 120, 60, 60, pixels, pixel))
                    {
                        alpha += 0x0C;
                        if (alpha > 0xF4)
                            alpha = 0xF4;
                        // Keeps the 0xFFF475 tint, the same color as the sun disc, with the
                        // accumulated alpha in the top byte. This value is what the next, smaller
                        // ring receives.
                        pixel = alpha << 24 | 0xFF << 16 | 0xF4 << 8 | 0x75;
                    }
                    else
                    {
                        // The radii only shrink, so the first miss ends the loop. A pixel outside
                        // even the 60-pixel ring is written as fully transparent.
                        if (k == 0)
                            pixels[i + j * 120] = 0;
                        break;
                    }
            }

        }

        // processAlpha is true, so the per-pixel alpha built above is kept.
        glowImage = Image.createRGBImage(pixels, 120, 120, true);
    }

    /** Dispatches a random 2/3-scaled spawn pattern based on a roll of 7. */
    private void spawnPattern()
    {
        // Every scaled coordinate adds first and applies * 2 / 3 with integer truncation, e.g.
        // (300 + 19) * 2 / 3 = 212. The literal Ys 66, 133 and 193 equal 100, 200 and 290 after
        // the same scaling.
        int roll = GameUtil.random(100) % 7;
        int width = GameUtil.random(20);
        int height = GameUtil.random(50);
        switch (roll)
        {
            default:
                break;

            case 0:
                spawnObject(100, (300 + width) * 2 / 3, (200 + height) * 2 / 3, -2);
                spawnObject(6, (300 + width) * 2 / 3, (100 + height) * 2 / 3, -2);
                spawnObject(2, (300 + width) * 2 / 3, (290 + height) * 2 / 3, -6);
                break;

            case 1:
                spawnObject(100, (300 + width) * 2 / 3, 66, -2);
                spawnObject(4, (340 + width) * 2 / 3, (0 + height) * 2 / 3, -3);
                spawnObject(4, (300 + width) * 2 / 3, (80 + height) * 2 / 3, -3);
                spawnObject(7, (300 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(7, (320 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(7, (340 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                break;

            case 2:
                spawnObject(4, (300 + width) * 2 / 3, (80 + height) * 2 / 3, -3);
                spawnObject(6, (340 + width) * 2 / 3, (120 + height) * 2 / 3, -2);
                spawnObject(6, (300 + width) * 2 / 3, (-20 + height) * 2 / 3, -2);
                spawnObject(7, (300 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, (320 + width) * 2 / 3, 193, -6);
                break;

            case 3:
                spawnObject(100, (300 + width) * 2 / 3, (200 + height) * 2 / 3, -2);
                spawnObject(4, (300 + width) * 2 / 3, (150 + height) * 2 / 3, -3);
                spawnObject(7, (300 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, (300 + width) * 2 / 3, (290 + height) * 2 / 3, -6);
                break;

            case 4:
                spawnObject(4, (300 + width) * 2 / 3, (80 + height) * 2 / 3, -3);
                spawnObject(7, (300 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, (300 + width) * 2 / 3, (290 + height) * 2 / 3, -6);
                break;

            case 5:
                spawnObject(100, (300 + width) * 2 / 3, (-10 + height) * 2 / 3, -2);
                spawnObject(6, (300 + width) * 2 / 3, 133, -2);
                spawnObject(7, (300 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(7, (330 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, (320 + width) * 2 / 3, (290 + height) * 2 / 3, -6);
                break;

            case 6:
                spawnObject(100, (300 + width) * 2 / 3, (200 + height) * 2 / 3, -2);
                spawnObject(6, (350 + width) * 2 / 3, (200 + height) * 2 / 3, -2);
                spawnObject(6, (300 + width) * 2 / 3, (20 + height) * 2 / 3, -2);
                spawnObject(7, (300 + width) * 2 / 3, (310 - GameUtil.random(40)) * 2 / 3, -6);
                break;
        }
    }

    /** Spawns a single obstacle, shifted by the current spawn offset, into the matching list. */
    private void spawnObject(int id, int posX, int posY, int velX)
    {
        // spawnOffsetX lets reset place patterns further left. During play it is 0, so X starts
        // at about 200..212, right of the 176-pixel width filled by drawBackground.
        posX += spawnOffsetX;
        switch (id)
        {
            case 2:
                BobbingObstacle spike = new BobbingObstacle(posX, posY, velX, id);
                spikes.append(spike);
                break;
            case 4:
            case 6:
                BobbingObstacle bubble = new BobbingObstacle(posX, posY, velX, id);
                bubbles.append(bubble);
                break;
            case 7:
                BobbingObstacle star = new BobbingObstacle(posX, posY, velX, id);
                stars.append(star);
                break;
            case 100:
                BobbingObstacle cloud = new BobbingObstacle(posX, posY, velX, id);
                clouds.append(cloud);
                break;
            // Ids other than 2, 4, 6, 7 and 100 are dropped. paint checks kind against these same
            // ids.
            default:
                break;
        }
    }

    /** Clears all lists, resets state, and pre-seeds three screens of obstacles. */
    public final void reset()
    {
        spikes.removeAll();
        stars.removeAll();
        bubbles.removeAll();
        clouds.removeAll();
        super.paintPass = 0;
        spawnScrollX = 0;
        paintedScrollX = 0;
        spawnOffsetX = 0;
        // Offsets -250, -180 and -100 put the seeded patterns near x -50, 20 and 100, so the
        // screen is populated before any scrolling. spawnOffsetX must go back to 0 afterwards,
        // or every later spawn stays shifted.
        spawnOffsetX = -250;
        spawnPattern();
        spawnOffsetX = -180;
        spawnPattern();
        spawnOffsetX = -100;
        spawnPattern();
        spawnOffsetX = 0;
    }

    /** Spawns a new pattern every 400 scroll units and updates all lists, dropping off-screen objects. */
    public final void step()
    {
        // paintedScrollX only changes in paint, so a pattern spawns on the first step after the
        // painted scroll crosses a multiple of 400. For example, 399 then 401 gives 0 versus 1.
        if (paintedScrollX / 400 != spawnScrollX / 400)
        {
            spawnScrollX = paintedScrollX;
            spawnPattern();
        }
        // After a removal the loop continues without next() and re-tests whatever cursor then
        // holds. It stops at tail explicitly rather than waiting for null. Objects are dropped
        // once posX falls below -200.
        for (spikes.toFirst(); null != spikes.cursor;)
        {
            spikes.cursor.update();
            if (-200 > spikes.cursor.posX)
            {
                spikes.removeCurrent();
                continue;
            }
            if (spikes.cursor == spikes.tail)
                break;
            spikes.next();
        }

        for (stars.toFirst(); null != stars.cursor;)
        {
            stars.cursor.update();
            if (-200 > stars.cursor.posX)
            {
                stars.removeCurrent();
                continue;
            }
            if (stars.cursor == stars.tail)
                break;
            stars.next();
        }

        for (bubbles.toFirst(); null != bubbles.cursor;)
        {
            bubbles.cursor.update();
            if (-200 > bubbles.cursor.posX)
            {
                bubbles.removeCurrent();
                continue;
            }
            if (bubbles.cursor == bubbles.tail)
                break;
            bubbles.next();
        }

        for (clouds.toFirst(); null != clouds.cursor;)
        {
            clouds.cursor.update();
            if (-200 > clouds.cursor.posX)
            {
                clouds.removeCurrent();
                continue;
            }
            if (clouds.cursor == clouds.tail)
                break;
            clouds.next();
        }

    }

    /** Fills the sky, then draws the glow image and the sun. */
    private void drawBackground(Graphics g)
    {
        g.setColor(0x91d9ff);
        g.fillRect(0, 0, 176, 205);
        // Anchor 3 is HCENTER | VCENTER, which centers the glow on (26,30). The 20x20 sun arc
        // below has the same center.
        g.drawImage(glowImage, 26, 30, 3);
        g.setColor(0xfff475);
        g.fillArc(16, 20, 20, 20, 0, 360);
    }

    /**
     * Draws the background and all obstacles for paint pass 0, or the
     * scrolling ground strip for paint pass 2.
     *
     * @param graphics Canvas graphics context
     * @param cameraX  current scroll X
     * @param cameraY  current camera Y
     */
	public final void paint(Graphics graphics, int cameraX, int cameraY) {
        // step reads this to decide when to spawn, so spawning follows the last painted scroll.
        paintedScrollX = cameraX;
        if (0 == super.paintPass) {
            drawBackground(graphics);

            // Clouds are plain 152x23 ellipses at drawX/drawY, while stars and spikes further down
            // use posX/posY.
            for (clouds.toFirst(); null != clouds.cursor;)
            {
                BobbingObstacle cloud = (BobbingObstacle)clouds.cursor;
                if (100 == cloud.kind)
                {
                    graphics.setColor(0xade2ff);
                    graphics.fillArc(cloud.drawX, cloud.drawY - cameraY, 152, 23, 0, 360);
                }
                if (cloud == clouds.tail)
                    break;
                clouds.next();
            }

            for (bubbles.toFirst(); null != bubbles.cursor;)
            {
                BobbingObstacle bubble = (BobbingObstacle)bubbles.cursor;
                if (4 == bubble.kind || 6 == bubble.kind)
                {
                    // Anchor 20 is TOP | LEFT. Each bubble is its frame plus frame kind - 1,
                    // drawn 3 pixels up and left.
                    sprites.drawFrameModules(graphics, bubble.kind, bubble.drawX, bubble.drawY - cameraY, 20);
                    sprites.drawFrameModules(graphics, bubble.kind - 1, bubble.drawX - 3, (bubble.drawY - cameraY) - 3, 20);
                }
                if (bubble == bubbles.tail)
                    break;
                bubbles.next();
            }

            for (stars.toFirst(); null != stars.cursor;)
            {
                BobbingObstacle star = (BobbingObstacle)stars.cursor;
                sprites.drawFrameModules(graphics, star.kind, star.posX, star.posY - cameraY, 20);
                if (star == stars.tail)
                    break;
                stars.next();
            }

            for (spikes.toFirst(); null != spikes.cursor;)
            {
                BobbingObstacle spike = (BobbingObstacle)spikes.cursor;
                sprites.drawFrameModules(graphics, spike.kind, spike.posX, spike.posY - cameraY, 20);
                if (spike == spikes.tail)
                    break;
                spikes.next();
            }

            return;
        }

        if (2 == super.paintPass) {
            for (int i = 0; i < 6; i++)
            {
                // The ground moves at 70% of paintedScrollX and wraps every 47 pixels. With
                // paintedScrollX = 100, 70 % 47 = 23, so tiles start at -70 and six of them cover
                // x -70..212, past the 176-pixel width.
                sprites.drawFrameModules(graphics, 1, i * 47 + -(paintedScrollX * 70 / 100) % 47 - 47, 194 - cameraY);
            }

        }
    }
}
