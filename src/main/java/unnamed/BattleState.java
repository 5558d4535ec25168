package unnamed;

/** The field (map-walking) controller: map transfers, the scene-12 warp intro and the party's steps. */
public abstract class BattleState {
    /** Map transfer request consumed by scene 2; the same array as Game.resumeState. */
    public static final int[] transferParams = Game.resumeState;
    /**
     * The tile size of the current map, taken from stage data column 9 in teleport.
     */
    public static int tileSize;
    public static int transitionMode;
    public static int leaderStep;
    public static int scrollX;
    public static int scrollY;
    /**
     * The step time in ms that walk passes to startPlayerMove.
     */
    public static int moveSpeed;
    /** Step time by [frame budget settings[2]][speed option settings[3]]. */
    public static final int[][] speedTable = {{240, 180, 120}, {240, 180, 120}, {240, 180, 120}};
    public static long mapEnterTime;
    public static int pendingSe;
    public static long introStart;
    /** Scene 12: [0] 50-ms steps, [1] last spawn step, [2] sound latch. */
    public static final int[] introState = new int[3];
    /** Written by the battery receiver: level in percent and charging status. */
    public static int batteryLevel;
    public static int batteryStatus;

    /** Start time and length in ms of the leader's step (startPlayerMove). */
    public static long stepStart;
    public static int stepTime;
    /** A step onto an encounter tile starts a battle with a chance of 1 in encounterRate. */
    public static int encounterRate = 8;
    /** The script of a treasure box: op 34 takes what ScriptRunner.eventParams describe. */
    public static int treasureScript = 2;

    /**
     * The field loop, run every frame in scene 3. leaderStep holds the step code (1 north, 2 south,
     * 3 west, 4 east) of the leader's step under way, 0 while standing.
     */
    public static void runField() {
        // leaderStep is cleared before arrive runs. arrive may switch the scene, and the scene
        // check below then keeps input from being taken in the same frame.
        if (leaderStep != 0 && stepPlayer(leaderStep)) {
            leaderStep = 0;
            arrive();
        }
        // Input is read only while standing and still in scene 3. arrive may just have moved on to
        // a script (5), a transfer (2) or a battle (20).
        if (leaderStep == 0 && GameSave.scene == 3) {
            int key = GameUtils.pollDirectionInput();
            // A direction still held after a step walks on without the key-repeat delay.
            if (key == 0 && (GameSave.inputBits & 15) != 0) {
                int bits = GameSave.inputBits;
                // Bits 1, 2, 4 and 8 map to keys 19..22. With several held, the lowest bit wins.
                key = (bits & 1) != 0 ? 19 : (bits & 2) != 0 ? 20 : (bits & 4) != 0 ? 21 : 22;
            }
            if (key >= 19 && key <= 22) {
                // Keys 19..22 become step codes 1..4 (north, south, west, east).
                walk(key - 18);
            } else if (GameSave.consumeFlag(96)) {
                search();
            } else if (GameSave.consumeFlag(97)) {
                MoveDataTable.open();
            }
        }
        PlayerCharacter leader = GameSave.slots[0];
        // The camera follows the leader's tile and in-step offset every frame.
        GameRenderer.cameraX = leader.tileX;
        GameRenderer.cameraY = leader.tileY;
        GameRenderer.cameraFloatX = leader.animOffsetX;
        GameRenderer.cameraFloatY = leader.animOffsetY;
        showMap();
    }

    /** Turns the leader to step code 1..4 and starts the step unless the tile ahead blocks it. */
    public static void walk(int code) {
        PlayerCharacter leader = GameSave.slots[0];
        // The leader turns even when the step is then refused.
        leader.facing = facing(code);
        int x = leader.tileX + (code == 3 ? -1 : code == 4 ? 1 : 0);
        int y = leader.tileY + (code == 1 ? -1 : code == 2 ? 1 : 0);
        // Only tiles 0..127 on each axis can be stepped onto.
        if (x < 0 || x > 127 || y < 0 || y > 127) {
            return;
        }
        // A closed door (effect 12) opens when walked into.
        if (GameRenderer.effectAttributes[y][x] == 12) {
            // The step is spent opening the door, so the party stays on its tile.
            ScriptRunner.openDoor(GameRenderer.tileDetails[y][x][0], y, x);
            Game.playSe(8);
            return;
        }
        // A blocked tile, or a map object standing on it, stops the step.
        if (GameRenderer.blockedTiles[y][x] != 0 || cellAt(x, y) >= 0) {
            return;
        }
        // Each follower steps onto the tile of the member ahead of it.
        for (int n = 1; n < GameSave.partyCount; n++) {
            // slotFlags gives the marching order: entry n is the slot of the nth member.
            PlayerCharacter follower = GameSave.slots[GameSave.slotFlags[n]];
            PlayerCharacter ahead = GameSave.slots[GameSave.slotFlags[n - 1]];
            // A vertical difference wins over a horizontal one.
            follower.moveTarget = ahead.tileY < follower.tileY ? 1 : ahead.tileY > follower.tileY ? 2
                    : ahead.tileX < follower.tileX ? 3 : ahead.tileX > follower.tileX ? 4 : -1;
        }
        leaderStep = code;
        startPlayerMove(moveSpeed);
    }

    /** The map object (cell index) standing on a tile of this map, or -1. */
    public static int cellAt(int x, int y) {
        // All 192 cells are scanned, saved objects and map spawns alike. Only those on this map
        // that have a sprite count.
        for (int i = 0; i < 192; i++) {
            Effect cell = GameSave.cells[i];
            if (cell.spriteId > 0 && cell.mapId == GameSave.mapId && cell.tileX == x && cell.tileY == y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The action key: talk to the NPC ahead (its talk script, NPC table column 9) or open the treasure box
     * ahead.
     */
    public static void search() {
        int found = ScriptRunner.checkFacingTile(0);
        int x = ScriptRunner.facingX;
        int y = ScriptRunner.facingY;
        int cell = cellAt(x, y);
        // Only cells 0..127 have rows in ItemTable.entries. A column 9 above 0 is the talk script.
        if (cell >= 0 && cell < 128 && ItemTable.entries[cell][9] > 0) {
            ScriptRunner.loadScript(ItemTable.entries[cell][9]);
            // The NPC spoken to is the script's focused event (turned to the leader and back) and actor -1.
            ScriptRunner.focusedEvent = ScriptRunner.defaultEventSlot = cell;
            GameSave.scene = 5;
            return;
        }
        // Otherwise, a positive result from checkFacingTile opens the box. Its tile details and
        // position go to eventParams for the treasure script.
        if (found > 0) {
            short[] details = GameRenderer.tileDetails[y][x];
            short[] params = ScriptRunner.eventParams;
            // This is the layout the treasure script reads: [2] and [3] from details 1 and 2, [4]
            // from detail 0, [8] and [9] the box's tile.
            params[2] = details[1];
            params[3] = details[2];
            params[4] = details[0];
            params[8] = (short) x;
            params[9] = (short) y;
            ScriptRunner.loadScript(treasureScript);
            GameSave.scene = 5;
        }
    }

    /**
     * After a step: an exit (effect 1: details map, x, y, facing) transfers, an event tile (effect 4) starts
     * its script, an encounter tile may start a battle.
     */
    public static void arrive() {
        PlayerCharacter leader = GameSave.slots[0];
        int x = leader.tileX;
        int y = leader.tileY;
        short[] details = GameRenderer.tileDetails[y][x];
        switch (GameRenderer.effectAttributes[y][x]) {
        case 1:
            int[] transfer = transferParams;
            transfer[0] = details[0];
            transfer[1] = details[1];
            transfer[2] = details[2];
            transfer[3] = details[3];
            // Restarts the map BGM and sets no player slot (-1), the same as leaveBattle.
            transfer[4] = 1;
            transfer[7] = -1;
            GameSave.scene = 2;
            break;
        case 4:
            ScriptRunner.loadScript(details[0]);
            GameSave.scene = 5;
            break;
        case 0:
            // Detail 5 of a plain tile is its encounter row (encount.bin), 0 for none.
            if (details[5] > 0 && GameUtils.randomBelow(encounterRate) == 0) {
                // eventState 0 marks a stage encounter, so leaveBattle returns to the field by a
                // map transfer.
                Game.eventState = 0;
                Game.stageId = details[5];
                GameSave.pairCounts[0] = -1;
                GameSave.pairCounts[1] = -1;
                GameSave.scene = 20;
                Game.startTransition();
            }
            break;
        }
    }

    /** Facing (0 south, 1 north, 2 west, 3 east) of step code 1..4. */
    public static int facing(int code) {
        // Step codes and facings are ordered differently: codes go north then south, facings go
        // south then north.
        return code == 1 ? 1 : code == 2 ? 0 : code == 3 ? 2 : 3;
    }

    public static void startPlayerMove(int stepTime) {
        BattleState.stepTime = stepTime;
        stepStart = System.currentTimeMillis();
    }

    /** Advances the leader's step in direction code 1..4; true when the step has ended. */
    public static boolean stepPlayer(int code) {
        long elapsed = System.currentTimeMillis() - stepStart;
        boolean done = elapsed >= stepTime;
        // part runs from 0 to 1 through the step; 90 ms into a 180 ms step gives 0.5. When the
        // step is done it is 0 and the tile moves instead. A stepTime of 0 ends the step at once,
        // without dividing.
        float part = done ? 0.0F : elapsed / (float) stepTime;
        step(GameSave.slots[0], code, part, done);
        // Followers given a step by walk move with the leader (moveTarget = step code, -1 none).
        for (int n = 1; n < GameSave.partyCount; n++) {
            PlayerCharacter follower = GameSave.slots[GameSave.slotFlags[n]];
            if (follower.moveTarget > 0) {
                step(follower, follower.moveTarget, part, done);
                if (done) {
                    // -1 clears the follower's step so that the next walk sets it again.
                    follower.moveTarget = -1;
                }
            }
        }
        return done;
    }

    /** Puts a unit part of the way along its step, or on the next tile when done. */
    public static void step(PlayerCharacter unit, int code, float part, boolean done) {
        int dx = code == 3 ? -1 : code == 4 ? 1 : 0;
        int dy = code == 1 ? -1 : code == 2 ? 1 : 0;
        unit.facing = facing(code);
        if (done) {
            unit.tileX += dx;
            unit.tileY += dy;
        }
        // Offsets are fractions of a tile in the step direction.
        unit.animOffsetX = dx * part;
        unit.animOffsetY = dy * part;
    }

    /** Moves the party to a map at once and keeps the scene (a script goes on afterwards). */
    public static void teleport(int map, int x, int y, int direction) {
        GameSave.mapId = (short) map;
        PlayerCharacter leader = GameSave.slots[0];
        leader.tileX = x;
        leader.tileY = y;
        leader.facing = direction;
        // Each map has its own tile size, taken from stage data column 9.
        tileSize = GameData.stageData[map][9];
        GameRenderer.setTileSize(tileSize);
        resetField();
    }

    /** Moves to a neighbouring map of the world grid, shifting the leader by dx, dy tiles. */
    public static void changeMap(int map, int dx, int dy) {
        PlayerCharacter leader = GameSave.slots[0];
        teleport(map, leader.tileX + dx, leader.tileY + dy, leader.facing);
    }

    /** A script has ended (the caller set scene 3): the camera goes back to the leader. */
    public static void endEvent() {
        stopPartySteps();
        GameUtils.setEventMode(0);
    }

    /** Stops the party's steps and puts the camera on the leader (after a transfer or warp). */
    public static void stopPartySteps() {
        // All four slots get their offsets zeroed, whether or not they hold a member.
        GameSave.resetMovement();
        for (int i = 0; i < 4; i++) {
            PlayerCharacter unit = GameSave.slots[i];
            unit.animOffsetX = 0.0F;
            unit.animOffsetY = 0.0F;
        }
        PlayerCharacter leader = GameSave.slots[0];
        GameRenderer.cameraX = leader.tileX;
        GameRenderer.cameraY = leader.tileY;
        GameRenderer.cameraFloatX = 0.0F;
        GameRenderer.cameraFloatY = 0.0F;
    }

    /** Loads the current map again (script opcode 111). */
    public static void resetField() {
        GameUtils.loadMap(0);
        GameSave.refreshSlots(1);
        stopPartySteps();
    }

    /**
     * Draws the map with the party and the map objects walking: the field, script op 123, and behind the
     * field menu and the shop.
     */
    public static void showMap() {
        GameSave.drawBottomLayer();
        drawMapBelow();
        GameRenderer.drawSpriteList(1);
        drawMapAbove();
    }

    /** The map and its shadows, below the party and the map objects (the field, scene 12). */
    public static void drawMapBelow() {
        GameRenderer.setColorRgb(0x10000, 0x10000, 0x10000);
        GameRenderer.setAlphaByte(255);
        GameRenderer.setBlendMode(0);
        GameRenderer.drawTileMap(GameSave.settings[6] == 0 ? 0 : 1);
        GameRenderer.drawShadows();
    }

    /** The map's overlay, the effects and the backdrop, above the party and the map objects. */
    public static void drawMapAbove() {
        GameRenderer.drawTileMapOverlay(GameSave.settings[6] == 0 ? 0 : 1);
        EffectManager.drawSprites(1);
        EffectManager.drawSprites(2);
        GameRenderer.drawBackdrop(0);
    }
}
