/*
 * Runs the scrolling water stage. Its obstacles live in linked sprite lists, with positions in
 * thousandths of a pixel. reset clears the lists and spawns five patterns at staggered horizontal
 * offsets. step spawns a new pattern whenever lastScreenX is in a different 150000-unit block from
 * spawnOrigin, then updates every sprite and removes any that fall more than 38000 units left of
 * spawnOrigin. scrollBy shifts all positions and both markers together. paint records lastScreenX
 * and draws the striped water, then the rowD and rowC sprites, then a row of frame-1 tiles. Only
 * rowC and rowD receive obstacles in this class.
 */
import javax.microedition.lcdui.Graphics;

// Scrolling water scene with four sprite lists of obstacles.
public final class ObstacleScene extends DrawableLayer {
    SpriteList rowA = new SpriteList();
    SpriteList rowB = new SpriteList();
    SpriteList rowC = new SpriteList();
    SpriteList rowD = new SpriteList();
    SpriteSheet sprites;
    int spawnOrigin;
    int lastScreenX;
    int spawnOffset;

    /**
     * The Graphics argument is not stored, because paint receives its own graphics on each call.
     */
    public ObstacleScene(Graphics g) {
        sprites = new SpriteSheet(GameUtil.loadResource(42, true));
    }

    //  Obstacle spawn patterns
    private void spawnPattern() {
        switch (GameUtil.random(7)) {
            case 0:
                spawnObject(100, 200, 133, -2);
                spawnObject(2, 200, 186, -6);
                break;
            case 1:
                spawnObject(100, 200, 66, -2);
                // The Y is randomized downward from 310 and scaled by two thirds, e.g. a random
                // value of 10 gives 300 * 2 / 3 = 200.
                spawnObject(7, 200, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(7, 213, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(7, 226, (310 - GameUtil.random(40)) * 2 / 3, -6);
                break;
            case 2:
                spawnObject(100, 200, 133, -2);
                spawnObject(7, 200, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, 213, 186, -6);
                break;
            case 3:
                spawnObject(100, 200, 133, -2);
                spawnObject(7, 200, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, 200, 186, -6);
                break;
            case 4:
                spawnObject(100, 200, 133, -2);
                spawnObject(7, 200, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, 200, 186, -6);
                break;
            case 5:
                spawnObject(100, 200, -6, -2);
                spawnObject(100, 200, 133, -2);
                spawnObject(7, 200, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(7, 220, (310 - GameUtil.random(40)) * 2 / 3, -6);
                spawnObject(2, 213, 186, -6);
                break;
            case 6:
                spawnObject(100, 200, 133, -2);
                spawnObject(7, 200, (310 - GameUtil.random(40)) * 2 / 3, -6);
                break;
        }
    }

    private void spawnObject(int type, int x, int y, int speed) {
        // Pattern coordinates are in pixels: x is shifted by spawnOffset, then both values are
        // scaled by 1000 and x is placed relative to spawnOrigin, e.g. x 200 with spawnOffset -100
        // and spawnOrigin 0 gives posX 100000.
        x += spawnOffset;
        switch (type) {
            // Obstacles are built with speed 0 and kind 2 or 7, which BobbingObstacle.update
            // neither moves nor bobs, so they change position only through scrollBy.
            case 2: BobbingObstacle o = new BobbingObstacle(x * 1000 + spawnOrigin, y * 1000, 0, type);
                rowC.append(o);
                break;
            case 7: BobbingObstacle s = new BobbingObstacle(x * 1000 + spawnOrigin, y * 1000, 0, type);
                rowD.append(s);
                break;
        }
    }

    public final void reset() {
        rowC.removeAll();
        rowD.removeAll();
        rowB.removeAll();
        rowA.removeAll();
        spawnOrigin = 0;
        lastScreenX = 0;
        spawnOffset = 0;
        // spawn initial obstacles
        spawnOffset = -250;
        spawnPattern();
        spawnOffset = -180;
        spawnPattern();
        spawnOffset = -100;
        spawnPattern();
        spawnOffset = 0;
        spawnPattern();
        spawnOffset = 100;
        spawnPattern();
        spawnOffset = 0;
    }

    public final void step() {
        // Integer division puts both values into 150-pixel blocks, and spawnOrigin catches up
        // after each spawn, e.g. lastScreenX 160000 and spawnOrigin 100000 fall in blocks 1 and 0,
        // so a pattern spawns with spawnOrigin set to 160000.
        if (lastScreenX / 150000 != spawnOrigin / 150000) {
            spawnOrigin = lastScreenX;
            spawnPattern();
        }
        rowC.toFirst();
        while (null != rowC.cursor) {
            rowC.cursor.update();
            // A sprite is removed once it is more than 38 pixels left of spawnOrigin; the walk
            // ends after the tail has been processed.
            if (-38000 > rowC.cursor.posX - spawnOrigin) {
                rowC.removeCurrent();
            } else {
                if (rowC.cursor == rowC.tail) break;
                rowC.next();
            }
        }
        rowD.toFirst();
        while (null != rowD.cursor) {
            rowD.cursor.update();
            if (-38000 > rowD.cursor.posX - spawnOrigin) {
                rowD.removeCurrent();
            } else {
                if (rowD.cursor == rowD.tail) break;
                rowD.next();
            }
        }
        rowB.toFirst();
        while (null != rowB.cursor) {
            rowB.cursor.update();
            if (-38000 > rowB.cursor.posX - spawnOrigin) {
                rowB.removeCurrent();
            } else {
                if (rowB.cursor == rowB.tail) break;
                rowB.next();
            }
        }
        rowA.toFirst();
        while (null != rowA.cursor) {
            rowA.cursor.update();
            if (-38000 > rowA.cursor.posX - spawnOrigin) {
                rowA.removeCurrent();
            } else {
                if (rowA.cursor == rowA.tail) break;
                rowA.next();
            }
        }
    }

    public final void scrollBy(int dx) {
        // Subtracting dx from the markers and from every position keeps their differences, so
        // spawn timing and removal are unchanged by the shift.
        lastScreenX -= dx;
        spawnOrigin -= dx;
        rowC.toFirst();
        while (null != rowC.cursor) {
            rowC.cursor.posX -= dx;
            if (rowC.cursor == rowC.tail) break;
            rowC.next();
        }
        rowD.toFirst();
        while (null != rowD.cursor) {
            rowD.cursor.posX -= dx;
            if (rowD.cursor == rowD.tail) break;
            rowD.next();
        }
        rowB.toFirst();
        while (null != rowB.cursor) {
            rowB.cursor.posX -= dx;
            if (rowB.cursor == rowB.tail) break;
            rowB.next();
        }
        rowA.toFirst();
        while (null != rowA.cursor) {
            rowA.cursor.posX -= dx;
            if (rowA.cursor == rowA.tail) break;
            rowA.next();
        }
    }

    // Striped water background with scrolling wave crests
    private static void drawWaves(Graphics g, int scrollX, int scrollY) {
        int bgColor = 0;
        // Scroll values are divided by 3000, so the waves move at a third of pixel speed. The
        // double modulo keeps the phase in 0..38 and 0..119 even for negative scroll, e.g. scrollX
        // -6000 gives -2 % 39 = -2, then 37.
        int sx = (scrollX / 3000 % 39 + 39) % 39;
        int sy = (scrollY / 3000 % 120 + 120) % 120;
        // Eight 60-pixel stripes alternate two colours, and each has six upper half-ellipse
        // crests, 38 wide and 39 apart, drawn from x 0 to 195 less sx and rising 17 pixels above
        // the stripe.
        for (int i = 0; i < 8; i++) {
            bgColor = 9558527;
            if (0 == i % 2) bgColor = 11395839;
            int by = i * 60;
            int y = by - sy;
            g.setColor(bgColor);
            g.fillRect(0, y, 176, 60);
            for (int fx = 0; fx < 225; fx += 39) {
                g.fillArc(fx - sx, y - 17, 38, 38, 0, 180);
            }
        }
    }

    public final void paint(Graphics g, int screenX, int screenY) {
        lastScreenX = screenX;
        drawWaves(g, screenX, screenY);
        rowB.toFirst();
        while (null != rowB.cursor) {
            BobbingObstacle current = (BobbingObstacle) rowB.cursor;
            if (current == rowB.tail) break;
            rowB.next();
        }
        rowD.toFirst();
        while (null != rowD.cursor) {
            Sprite obs = rowD.cursor;
            // World units become screen pixels by subtracting the scroll and dividing by 1000;
            // anchor 20 is TOP|LEFT.
            sprites.drawFrameModules(g, obs.kind, (obs.posX - screenX) / 1000, (obs.posY - screenY) / 1000, 20);
            if (obs == rowD.tail) break;
            rowD.next();
        }
        rowC.toFirst();
        while (null != rowC.cursor) {
            Sprite obs = rowC.cursor;
            sprites.drawFrameModules(g, obs.kind, (obs.posX - screenX) / 1000, (obs.posY - screenY) / 1000, 20);
            if (obs == rowC.tail) break;
            rowC.next();
        }
        for (int i = 0; i < 11; i++) {
            // Eleven tiles 22 pixels apart are shifted by the scroll modulo 22 and start one tile
            // to the left, so the row scrolls without gaps; its Y follows screenY at a fixed world
            // height.
            sprites.drawFrameModules(g, 1, i * 22 - lastScreenX / 1000 % 22 - 22, 191 - screenY / 1000);
        }
    }
}
