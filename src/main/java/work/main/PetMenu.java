/*
 * Runs the pet pages of the game UI. It fills the grids and scroll lists of GameScreen pages: the
 * pet list 47, the NPC pet list 48, the pet card 8, skills 59, feeding 94 and talents 95. The data
 * comes from GameState.monsterList or from Vectors of reply values kept in this object's public
 * fields, and each user choice becomes a Network.send request. The layout methods only read fields
 * such as petData, trainRows, skills, entries and petInfo, so these must be filled before the
 * matching layout runs. Pet grids hold an image cell and a text cell per row, so handlers find the
 * pet under the cursor by halving the cursor. route picks the handler from the page number, which
 * is code / 1000.
 */
package work.main;

import app.ui.BoolValue;
import app.ui.ByteValue;
import app.ui.CacheManager;
import app.ui.IntValue;
import app.ui.ShortValue;
import app.ui.StringValue;
import app.ui.UiUtil;
import app.ui.Value;

import java.util.Vector;

import work.constants.GameText;
import work.constants.Sprite;
import work.entity.Unit;
import work.entity.GameState;
import work.entity.Monster;
import work.entity.PhoneRecord;
import work.widget.GameScreen;
import work.widget.GridView;
import work.widget.LabelItem;
import work.widget.ScreenStack;
import work.widget.ScrollList;
import work.widget.ScrollList2;
import work.widget.TextField2;
import work.widget.Widget;

public class PetMenu {

    /**
     * Set to 1 by onFoodButton just before requestPet, so showFollowUp loads the extra texts of
     * page 8. This class never resets it.
     */
    public static byte followUpMode;
    private static PetMenu instance = null;

    /**
     * Creates the shared object on its first call, which also binds menu and roster to the
     * PetMenuScreen and MenuScreen singletons; later calls return that same object.
     */
    public static PetMenu getInstance() {
        if (instance == null) instance = new PetMenu();
        return instance;
    }

    /**
     * Feeding-page values read by layoutStatus and the feeding handlers, laid out by the page-94
     * mode. In mode 0, element 0 is a Value[] (id at 0, item codes at 1 and 3, texts at 2 and 4,
     * three values per skill slot from 5, bit mask at 17). In mode 1, each element is one Value.
     */
    public Vector petInfo = null;
    /**
     * Talent rows of page 95, each a Value[]: id at 0 (0 in the first row means no pet), icon
     * index for petSprite at 1, a number at 2 and a text at 3.
     */
    public Vector entries = null;
    /**
     * Values of the pet card, read by fixed index in layoutPetCard: item code at 1, name at 2, and
     * the general tab reads up to index 55.
     */
    public Vector petData;
    /**
     * Page-48 list: two header ShortValues at 0 and 1, then one Vector per pet from index 2 on.
     * Each Vector holds id, name, a ShortValue shown as level, and a ShortValue shown with
     * messages[159].
     */
    public Vector petList;
    /**
     * Rows handed to PetMenuScreen.layoutRows for grid 59006 of page 59; the chosen PhoneRecord
     * supplies mapX, mapY and count for the evolve request.
     */
    public Vector candidates = null;
    /**
     * Training rows for page 47 in mode 2: a ByteValue row count at 0, then one Vector per row
     * from index 1 on.
     */
    public Vector trainRows = null;
    private Monster selectedPet = null;
    /**
     * PhoneRecords for the three buttons of grid 59003; a record's layer of 18, 19 or 20 selects
     * button 0, 1 or 2. Records with any other layer are not shown.
     */
    public Vector skills = null;
    /**
     * Both fields are bound once, when the object is created, and are never reassigned.
     */
    private PetMenuScreen menu = PetMenuScreen.getInstance();
    private MenuScreen roster = MenuScreen.getInstance();

    /**
     * Runs a selection on grid 47003 of page 47. If page 105 is open, the picked pet goes onto
     * whichever card of page 105 is waiting. Otherwise the mode and submode decide whether to send
     * a request at once or to show the action pop-up that handleAction answers.
     */
    public void handleMainMenu(GameScreen screen) {

        // Without the grid or any pets there is nothing to pick, and the elementAt call below
        // would fail on an empty list.
        if (screen.getWidget(47003) == null || GameState.monsterList == null || GameState.monsterList.size() == 0)
            return;
        if (screen.leftAction == 47003) {
            // Each pet has two cells (image at 2 × row, text at 2 × row + 1), so halving the
            // cursor gives the row: cursor 5 is row 2, the third pet.
            Monster pet = (Monster) GameState.monsterList.elementAt(
                    ((GridView) screen.getWidget(47003)).getCursor() >> 1);
            // Page 105 being open means the list was opened to choose a pet for one of its two
            // cards.
            GameScreen petScreen = ScreenStack.getInstance().findScreen(105);
            if (petScreen != null) {
                // Slot 0 of page 105 set means card 0 is waiting for a pet; slot 1 set means card
                // 1 is.
                if (((BoolValue) petScreen.getSlot(0)).value) {
                    // An empty cardOptions gets two null places first, so that showPetDetail can
                    // setElementAt at index 0 or 1.
                    if (roster.cardOptions.size() == 0) {
                        roster.cardOptions.addElement(null);
                        roster.cardOptions.addElement(null);
                        // Card 0 refuses a pet whose attribute short 4 (the number populateList
                        // shows after messages[28]) is under 20: a value of 19 shows notice 540
                        // and fills no card.
                        if (pet.getAttrShort(4) < 20) {
                            showNotice(petScreen, 540, (byte) 0, true);
                            return;
                        }
                        showPetDetail(petScreen, pet, (byte) 0, true);
                        return;
                    } else if (roster.cardOptions.elementAt(1) != null && pet.getAttrInt(0) == ((Monster) roster.cardOptions.elementAt(1)).getAttrInt(0)) {
                        showNotice(petScreen, 541, (byte) 1, false);
                        return;
                    }
                    if (pet.getAttrShort(4) < 20) {
                        showNotice(petScreen, 540, (byte) 0, true);
                        return;
                    }
                    showPetDetail(petScreen, pet, (byte) 0, false);
                    return;
                } else if (((BoolValue) petScreen.getSlot(1)).value) {
                    if (roster.cardOptions.size() == 0) {
                        roster.cardOptions.addElement(null);
                        roster.cardOptions.addElement(null);
                        showPetDetail(petScreen, pet, (byte) 1,false);
                    }else if (roster.cardOptions.elementAt(0) != null && pet.getAttrInt(0) == ((Monster) roster.cardOptions.elementAt(0)).getAttrInt(0)){
                        showNotice(petScreen, 542, (byte) 0, false);
                    }else{
                        showPetDetail(petScreen, pet,(byte) 1, false);
                    }
                    return;
                }
            } else {
                // Slot 1 holds the mode and slot 2 the submode, both written by refreshMenu.
                switch (screen.getSlot(1).getValue()) {
                    case 1:
                        switch (screen.getSlot(2).getValue()) {
                            case 0:
                                ScrollList2 sl0 = (ScrollList2) screen.getWidget(47006);
                                // Entry 1 and entry 5 of the hidden action list 47006 are set from
                                // the pet's current bytes 5 and 7 before the pop-up copies them.
                                // This way the labels that handleAction receives fit this pet.
                                if (pet.getAttrByte(5) == 1)
                                    sl0.setItemAt(GameText.messages[140], 1);
                                else sl0.setItemAt(GameText.messages[141], 1);
                                if (pet.getAttrByte(7) == 0)
                                    sl0.setItemAt(GameText.messages[324], 5);
                                else sl0.setItemAt(GameText.messages[325], 5);
                                break;
                            case 2:
                                // Mode 1, submode 2: the pet id goes into StatusPanel.moveCount
                                // and is sent with 1506 sub 0. No pop-up opens.
                                StatusPanel.getInstance().moveCount = pet.getAttrInt(0);
                                Network.getInstance();
                                Network.send(1506, new ByteValue((byte) 0), new IntValue(StatusPanel.getInstance().moveCount));
                                return;
                            case 7:
                                // Submode 7 sends 1506 sub 12 for the pet and shows the loading
                                // indicator in place of a pop-up.
                                Network.getInstance();
                                Network.send(1506, new ByteValue((byte) 12), new IntValue(pet.getAttrInt(0)));
                                Display.setLoading(true, false);
                                return;
                        }
                        break;
                }
                // The pop-up shows the labels that refreshMenu put in list 47006; handleAction
                // reads the picked text back with popText(10).
                String[] items = ((ScrollList2) screen.getWidget(47006)).getItems();
                GameController.getInstance().showListDialog(-1, -1, 1, 36, 0, items, 67108864, screen);
            }
        }
    }

    /**
     * Puts a pet on card 0 or card 1 of page 105. It stores the pet in cardOptions, clears that
     * card's waiting slot, sets the image, name and level widgets, and closes page 47.
     */
    private void showPetDetail(GameScreen screen, Monster pet, byte type, boolean flag) {
        // Widget ids for card 0; type 1 swaps them for the ids of card 1. otherImage is the image
        // grid of the opposite card.
        int index = 0, imageId = 105003, nameId = 105006, levelId = 105010, otherImage = 105004;
        if (type == 1) {
            index = 1;
            imageId = 105004;
            nameId = 105005;
            levelId = 105011;
            otherImage = 105003;
        }
        LabelItem item = new LabelItem("",45,45,0,0);
        item.setItemCode(pet.getAttrInt(1),0,0);
        // cardOptions must already hold two elements here; the callers add the two nulls on the
        // first pick.
        roster.cardOptions.setElementAt(pet, index);
        screen.setSlot(type, new BoolValue(false));
        ((GridView)screen.getWidget(imageId)).setCell(item,0);
        ((ScrollList)screen.getWidget(nameId)).clear();
        ((ScrollList)screen.getWidget(nameId)).addItem(pet.getAttrString(3),false);

        // Only the first pick for card 0 passes flag true. roster.columnWidths is then read as
        // id-then-value pairs: at a place holding this pet's id, when slot 3 of page 105 equals
        // that id and slot 2 is nonzero, slot 2 becomes the next value. For example, {7, 30} with
        // slot 3 = 7 and slot 2 = 45 becomes {7, 45}.
        if (flag){
            for (int i = 0;i < roster.columnWidths.length;i++){
                if (pet.getAttrInt(0) == roster.columnWidths[i] && ((IntValue)screen.getSlot(2)).value != 0){
                    if (pet.getAttrInt(0) == ((IntValue)screen.getSlot(3)).value){
                        roster.columnWidths[i+1] = ((IntValue)screen.getSlot(2)).value;
                    }
                }
            }
        }

        ((ScrollList)screen.getWidget(levelId)).clear();
        ((ScrollList)screen.getWidget(levelId)).addItem(roster.lookupValue(pet.getAttrInt(0)),false);
        // Once the opposite card also has an image, grid 105007 shows the pet at cardOptions index
        // 0, whichever card was just filled.
        if (((GridView)screen.getWidget(otherImage)).getCell(0) != null){
            item = new LabelItem("",45,45,0,0);
            ((GridView)screen.getWidget(105007)).setCell(item,0);
            item.setItemCode(((Monster)roster.cardOptions.elementAt(0)).getAttrInt(1),0,0);
        }
        ScreenStack.getInstance().dismissScreen(47);
    }



    /**
     * Shows a timed notice near the middle of the screen (half the height minus 40), then clears a
     * waiting flag. With relativeSlot, slot 0 is cleared only when slot 1 is also set; without it,
     * slot type is cleared.
     */
    private static void showNotice(GameScreen screen, int messageId, byte type, boolean relativeSlot){
        ScreenStack.getInstance().showDialog("", GameText.messages[messageId],240,0, (Display.height >> 1) - 40,1000);
        if (relativeSlot){
            if (((BoolValue)screen.getSlot(1)).value) screen.setSlot(0,new BoolValue(false));
        }else{
            screen.setSlot(type, new BoolValue(false));
        }
    }

    /**
     * Answers the action pop-up of page 47 by comparing the picked label with each action label in
     * turn. Only the first matching branch runs.
     */
    public void handleAction(GameScreen screen) {
        // Expects a non-empty monsterList, which handleMainMenu checked before it opened the
        // pop-up.
        Monster pet = (Monster) GameState.monsterList.elementAt(
                ((GridView) screen.getWidget(47003)).getCursor() >> 1);
        String label = GameController.getInstance().popText(10);
        // Asks for the pet's details and opens page 8 to show them.
        if (GameText.actionLabels[107].equals(label)) {
            requestPet(pet.getAttrInt(0));
        } else if (GameText.messages[140].equals(label) ||
                GameText.messages[141].equals(label) ||
                GameText.messages[142].equals(label)) {
            // Byte 5 picks the toggle. For 0, the label becomes messages[140] and 1130 sub 10 goes
            // out with 1. For 1, the label becomes messages[141] and the request goes out with 0.
            // For 2, only notice 147 is shown and nothing is sent.
            byte status = ((ByteValue) pet.attributes.elementAt(5)).value;
            switch (status) {
                case 0:
                    ((ScrollList2) screen.getWidget(47006)).setItemAt(GameText.messages[140], 1);
                    Network.getInstance();
                    Network.send(1130, new ByteValue((byte) 10), new IntValue(pet.getAttrInt(0)), new ByteValue((byte) 1));
                    break;
                case 1:
                    ((ScrollList2) screen.getWidget(47006)).setItemAt(GameText.messages[141], 1);
                    Network.getInstance();
                    Network.send(1130, new ByteValue((byte) 10), new IntValue(pet.getAttrInt(0)), new ByteValue((byte) 0));
                    break;
                case 2:
                    ScreenStack.getInstance().showDialog("", GameText.messages[147], 112, 0, 80, 1000);
                    break;
            }
        } else if (GameText.actionLabels[108].equals(label)) {
            // Opens the rename prompt. Its result, toKey(47) + 2, comes back through route to
            // renamePet.
            GameScreen srn = ScreenStack.getInstance().showMenu(GameText.messages[151], "",
                    ScreenStack.toKey(47) + 2,
                    ScreenStack.toKey(47) + 102, true, screen, null);
            srn.getClass();
            TextField2 nameEdit = (TextField2) srn.getWidget(1003);
            // Puts field 1003 of the prompt into text mode 2 before the user types.
            nameEdit.setMode(2);
        } else if (GameText.actionLabels[109].equals(label)) {
            // The release question is messages[148], then the pet's name, then a full-width
            // question mark. Its result, toKey(47) + 1, goes to releasePet.
            StringBuffer sb = UiUtil.appendString(null, GameText.messages[148]);
            UiUtil.appendString(sb, pet.getAttrString(3));
            UiUtil.appendString(sb, "？");
            ScreenStack.getInstance().showMenu(sb.toString(), "",
                    ScreenStack.toKey(47) + 1,
                    ScreenStack.toKey(47) + 101, false, screen, null);
        } else if (GameText.actionLabels[110].equals(label)) {
            // The pet id is kept in StatusPanel.moveCount and sent with 1127 sub 11.
            StatusPanel.getInstance().moveCount = pet.getAttrInt(0);
            Network.getInstance();
            Network.send(1127, new ByteValue((byte) 11), new IntValue(StatusPanel.getInstance().moveCount));
        } else if (GameText.actionLabels[111].equals(label)) {
            // Opens page 102 first, then asks for its content with 2404 sub 1.
            ScreenStack.getInstance().pushScreen(102, (byte) 3, new GameScreen(0, 0, 0, -1));
            Network.getInstance();
            Network.send(2404, new ByteValue((byte) 1), new IntValue(pet.getAttrInt(0)));
        } else if (GameText.messages[324].equals(label) ||
                GameText.messages[325].equals(label)) {
            // Byte 7 toggles in the same way as byte 5: 0 shows messages[325] and sends 1130 sub
            // 48 with 1; any other value shows messages[324] and sends 0.
            byte status = pet.getAttrByte(7);
            if (status == 0) {
                ((ScrollList2) screen.getWidget(47006)).setItemAt(GameText.messages[325], 5);
                Network.getInstance();
                Network.send(1130, new ByteValue((byte) 48), new IntValue(pet.getAttrInt(0)), new ByteValue((byte) 1));
            } else {
                ((ScrollList2) screen.getWidget(47006)).setItemAt(GameText.messages[324], 5);
                Network.getInstance();
                Network.send(1130, new ByteValue((byte) 48), new IntValue(pet.getAttrInt(0)), new ByteValue((byte) 0));
            }
        } else if (GameText.messages[169].equals(label)) {
            // Acts only in mode 1; in mode 7 the pick does nothing. It opens the skills page 59
            // for this pet.
            if (screen.getSlot(1).getValue() == 1) {
                GameScreen petMenu = ScreenStack.getInstance().pushScreen(59, (byte) 3, new GameScreen(0, 0, 0, -1));
                setSelectedPet(pet);
                // With byte 5 equal to 1, skills come straight from GameState.specials; otherwise
                // they are asked for with 1127 sub 10.
                if (pet.getAttrByte(5) == 1)
                    getInstance().skills = GameState.specials;
                else {
                    Network.getInstance();
                    Network.send(1127, new ByteValue((byte) 10), new IntValue(pet.getAttrInt(0)));
                }
                // The page is laid out only if it has grid 59003: the pet's icon in 59008, the
                // candidate rows, the three buttons, and then the info text for the current focus.
                if (petMenu != null && petMenu.getWidget(59003) != null) {
                    if (this.selectedPet != null) {
                        petMenu.getClass();
                        ((LabelItem) petMenu.getWidget(59008)).setStyle(4, true);
                        ((LabelItem) petMenu.getWidget(59008)).setItemCode(this.selectedPet.getAttrInt(1), 0, 0);
                    }
                    PetMenuScreen.getInstance().layoutSelection(petMenu, 59006, 59005, false);
                    initEvolveButtons(petMenu);
                    handleEvolveMenu(petMenu);
                }
            } else if (screen.getSlot(1).getValue() == 7) {
                return;
            }
        } else if (GameText.actionLabels[31].equals(label)) {
            // Opens page 66 with slot 7 set to 1 and asks for its rows with 1130 sub 34. The
            // request carries the pet id, the page's slot 0 and byte 7.
            GameScreen petMenu = ScreenStack.getInstance().pushScreen(66, (byte) 3, new GameScreen(0, 0, 0, -1));
            petMenu.setSlot(7, new IntValue(1));
            petMenu.setTitle(GameText.moduleLabels[126], GameText.actionLabels[0], GameText.actionLabels[1]);
            Network.getInstance();
            Network.send(1130, new ByteValue((byte) 34), new IntValue(pet.getAttrInt(0)), petMenu.getSlot(0), new ByteValue((byte) 7));
        } else if (GameText.moduleLabels[125].equals(label)) {
            // Same as the branch above, but with the texts of page 66 loaded, slot 7 set to 2, and
            // sub 38.
            GameScreen petMenu = ScreenStack.getInstance().pushScreen(66, (byte) 3, new GameScreen(0, 0, 0, -1));
            CacheManager.getInstance().loadTexts(petMenu, 66, 10);
            petMenu.setSlot(7, new IntValue(2));
            Network.getInstance();
            Network.send(1130, new ByteValue((byte) 38), new IntValue(pet.getAttrInt(0)), petMenu.getSlot(0), new ByteValue((byte) 7));
        } else if (GameText.actionLabels[18].equals(label)) {
            // Fills the sale page 111 and does nothing if it is not open. Slots 0, 1 and 4 get the
            // id, the name and item code × 10: code 1203 gives 12030.
            GameScreen newPet = ScreenStack.getInstance().findScreen(111);
            if (newPet == null) return;
            // A pet with byte 5 equal to 1 needs a confirm first; its result, toKey(111) + 2,
            // reaches placeSalePet, which sets the image and name that the other branch sets here
            // at once.
            if (pet.getAttrByte(5) == 1) {
                newPet.setSlot(0, new IntValue(pet.getAttrInt(0)));
                newPet.setSlot(1, new StringValue(pet.getAttrString(3)));
                newPet.setSlot(4, new IntValue(pet.getAttrInt(1) * 10));
                ScreenStack.getInstance().showMenu(GameText.messages[543], "",
                        ScreenStack.toKey(111) + 2,
                        ScreenStack.toKey(111) + 102, false, screen, null);
            } else {
                LabelItem item = new LabelItem("", 45, 45, 4, 0);
                item.setItemCode(pet.getAttrInt(1), 0, 0);
                newPet.getClass();
                ((GridView) newPet.getWidget(111008)).setCell(item, 0);
                newPet.getClass();
                ((LabelItem) newPet.getWidget(111002)).setText(GameText.attributeLabels[0] + pet.getAttrString(3));
                newPet.setSlot(0, new IntValue(pet.getAttrInt(0)));
                newPet.setSlot(1, new StringValue(pet.getAttrString(3)));
                newPet.setSlot(4, new IntValue(pet.getAttrInt(1) * 10));
                ScreenStack.getInstance().dismissScreen(47);
            }
        } else if (GameText.actionLabels[3].equals(label)) {
            StringBuffer sb = new StringBuffer();
            // The confirm sentence puts the pet's name and the text of slot 4 into a fixed
            // literal. Its result, toKey(47) + 4, goes to useSlotItem.
            sb.append("确认对" + pet.getAttrString(3) + "使用" + screen.getSlot(4) + "吗？");
            ScreenStack.getInstance().showMenu(sb.toString(), "",
                    ScreenStack.toKey(47) + 4,
                    ScreenStack.toKey(47) + 102, false, screen, null);
        } else if (GameText.actionLabels[2].equals(label)) {
            // In mode 13 this label opens page 66 just as actionLabels[31] does; in any other mode
            // it asks for the pet's details.
            if (screen.getSlot(1).getValue() == 13) {
                GameScreen petMenu = ScreenStack.getInstance().pushScreen(66, (byte) 3, new GameScreen(0, 0, 0, -1));
                petMenu.setSlot(7, new IntValue(1));
                petMenu.setTitle(GameText.moduleLabels[126], GameText.actionLabels[0], GameText.actionLabels[1]);
                Network.getInstance();
                Network.send(1130, new ByteValue((byte) 34), new IntValue(pet.getAttrInt(0)), petMenu.getSlot(0), new ByteValue((byte) 7));
            }else{
                requestPet(pet.getAttrInt(0));
            }
        } else if (GameText.moduleLabels[105].equals(label)) {
            // Fills the record page 112 if it is open. petRecords is read as a flat list where a
            // pet id is followed by three values.
            GameScreen requestPet = ScreenStack.getInstance().findScreen(112);
            if (requestPet == null) return;
            String[] messages = new String[]{GameText.messages[544], GameText.messages[545], GameText.messages[546]};
            requestPet.setSlot(0, new IntValue(pet.getAttrInt(0)));
            // Each place whose value equals the pet id fills labels 112002 to 112004 and slots 2
            // to 4 with messages[544..546] plus the three values after it. With {9, a, b, c} and
            // pet 9, the values a, b and c are used.
            for (int i = 0; i < PetMenuScreen.getInstance().petRecords.size(); i++) {
                if (pet.getAttrInt(0) == ((Value) PetMenuScreen.getInstance().petRecords.elementAt(i)).getValue()) {
                    for (int j = 0; j < 3; j++) {
                        requestPet.getClass();
                        ((LabelItem) requestPet.getWidget(112002 + j)).setText(messages[j] + PetMenuScreen.getInstance().petRecords.elementAt(i + j + 1));
                        requestPet.getClass();
                        ((LabelItem) requestPet.getWidget(112002 + j)).setStyle(67108864, false);
                        requestPet.setSlot(j + 2, new StringValue(messages[j] + PetMenuScreen.getInstance().petRecords.elementAt(i + j + 1)));
                    }
                }
            }
            // The pet's image goes into grid 112010 before page 47 closes.
            LabelItem item = new LabelItem("", 45, 45, 4, 0);
            item.setItemCode(pet.getAttrInt(1), 0, 0);
            requestPet.getClass();
            ((GridView) requestPet.getWidget(112010)).setCell(item, 0);
            ScreenStack.getInstance().dismissScreen(47);
        }
    }

    /**
     * Sends 1127 sub 9 for the pet and opens page 8 to show the reply.
     */
    public void requestPet(int pet) {
        Network.getInstance();
        Network.send(1127, new ByteValue((byte) 9), new IntValue(pet));
        showFollowUp();
    }

    /**
     * Opens page 8 as a pet card. Slot 0 set to 1 is what route and layoutPetCard check before
     * they treat page 8 as a pet card.
     */
    public static void showFollowUp() {
        GameScreen dialog = ScreenStack.getInstance().pushScreen(8, (byte) 3, new GameScreen(0, 0, 0, -1));
        // Title text 2 and label 8004 get fixed texts until layoutPetCard draws the reply.
        dialog.titleTexts[2] = GameText.moduleLabels[53];
        dialog.getClass();
        ((LabelItem) dialog.getWidget(8004)).setText(GameText.messages[143]);
        dialog.setSlot(0, new ByteValue((byte) 1));
        // The extra texts load when either flag is 1.
        if (followUpMode == 1 || evolving == 1)
            CacheManager.getInstance().loadTexts(dialog, 8, 11);
    }

    /**
     * Opens page 47 when screen is null, or reuses the page given. The mode goes into slot 1 and
     * the submode into slot 2 before anything reads them. Mode 16 lists the evolve conditions;
     * every other mode lists the pets and sets the actions of the pop-up.
     */
    public void refreshMenu(GameScreen screen, byte type, byte tableKey) {
        if (screen == null)
            screen = ScreenStack.getInstance().pushScreen(47, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.setSlot(1, new ByteValue(type));
        screen.setSlot(2, new ByteValue(tableKey));
        PetMenuScreen.handleBackAction(screen, true);
        ((GridView) screen.getWidget(47003)).resetCursor();
        // populateList and the action switch below both read slot 1, so the slots must be written
        // before this point.
        switch (type) {
            case 16:
                // Mode 16 uses a fixed literal title in place of moduleLabels[52].
                screen.setTitle("进化条件不足", GameText.actionLabels[0], GameText.actionLabels[1]);
                this.layoutPetEvolve(screen, type);
                break;
            default:
                screen.setTitle(GameText.moduleLabels[52], GameText.actionLabels[0], GameText.actionLabels[1]);
                populateList(screen, GameState.monsterList);
                if (screen == null) return;
                ScrollList2 actions = (ScrollList2) screen.getWidget(47006);
                // Mode and submode pairs not listed below leave the action list empty.
                String[] list = new String[0];
                switch (screen.getSlot(1).getValue()) {
                    case 1:
                        switch (screen.getSlot(2).getValue()) {
                            case 0:
                                // Entry 1 (messages[140]) and entry 5 (messages[324]) are the ones
                                // handleMainMenu rewrites for each pet.
                                list = new String[]{
                                        GameText.actionLabels[107],
                                        GameText.messages[140],
                                        GameText.actionLabels[108],
                                        GameText.actionLabels[109],
                                        GameText.actionLabels[110],
                                        GameText.messages[324]

                                };
                                break;
                            case 1:
                                list = new String[]{
                                        GameText.messages[169],
                                        GameText.actionLabels[111]
                                };
                                break;
                            case 2:
                                list = new String[]{
                                        GameText.actionLabels[107]
                                };
                                break;
                            case 3:
                                list = new String[]{
                                        GameText.actionLabels[31],
                                        GameText.moduleLabels[125]
                                };
                                break;
                            case 4:
                                list = new String[]{
                                        GameText.actionLabels[18],
                                        GameText.labels[2]
                                };
                                break;
                            case 5:
                                list = new String[]{
                                        GameText.moduleLabels[105],
                                        GameText.labels[2],
                                };
                                break;
                        }
                        break;
                    case 7:
                        // Mode 7 has the same two actions whatever the submode.
                        list = new String[]{GameText.actionLabels[107], GameText.actionLabels[26]};
                        break;
                    case 13:
                        switch (screen.getSlot(2).getValue()){
                            case 6:
                                // Mode 13 has actions only for submode 6.
                                list = new String[]{GameText.actionLabels[3], GameText.actionLabels[2]};
                                break;
                        }
                        break;
                }
                // The list is resized to the total height of its new items, so an empty list ends
                // up with no height.
                actions.setItems(list);
                actions.setSize(0, actions.totalHeight());
                break;
        }
    }

    /**
     * Fills grid 47003 with one row per pet: the image in cell 2i and the text in cell 2i + 1. For
     * an empty list it hides the grid instead.
     */
    public static void populateList(GameScreen screen, Vector pets) {
        if (screen == null || screen.getWidget(47003) == null)
            return;
        int type = screen.getSlot(1).getValue();
        // Modes 2 and 9 are left alone; in mode 2, layoutTraining fills the same grid.
        if (type == 2 || type == 9) return;
        // With no pets, focus is removed, the grid is hidden, and the content height falls back to
        // 100.
        if (pets == null || pets.size() == 0) {
            screen.setCurrentId(-1);
            screen.hideWidget(47003);
            screen.contentHeight = 100;
            return;
        }
        GridView list = (GridView) screen.getWidget(47003);
        list.clearCells();
        if (!list.isFocused())
            screen.showWidget(47003, true);
        else screen.setCurrentId(47003);
        int petWidth = 45;
        final int numbPet = pets.size();
        // Two cells per pet: 3 pets need 6 cells.
        list.setTotalWidth(numbPet << 1);
        for (int i = 0; i < numbPet; ++i) {
            Monster pet = (Monster) pets.elementAt(i);
            LabelItem image = new LabelItem("", petWidth, petWidth, 4, 0);
            // Each image carries the pet id as its leftAction.
            image.leftAction = pet.getAttrInt(0);
            image.setItemCode(pet.getAttrInt(1), 0, 0);
            list.setCell(image, i << 1);
            String[] fields;
            // A pet with a formatted code gets an extra label and value pair, for 8 fields in
            // place of 6.
            if (!pet.getFormattedCode().equals("")) {
                fields = new String[]{
                        GameText.messages[6],
                        pet.getAttrString(3),
                        GameText.messages[28],
                        Integer.toString(pet.getAttrShort(4)),
                        GameText.messages[139],
                        "",
                        "*9铭牌：",
                        pet.getFormattedCode()
                };
            } else {
                fields = new String[]{
                        GameText.messages[6],
                        pet.getAttrString(3),
                        GameText.messages[28],
                        Integer.toString(pet.getAttrShort(4)),
                        GameText.messages[139],
                        "",
                };
            }
            // In mode 13, the third pair shows the skill-slot count from row i of
            // MenuScreen.entries, but only when that row's id equals the pet id; otherwise the
            // value stays empty. This needs at least as many rows as there are pets.
            if (type == 13){
                fields[4] = "*9可用技能栏：";
                Value[] data = (Value[])MenuScreen.getInstance().entries.elementAt(i);
                if (pet.getAttrInt(0) == data[0].getValue())
                    fields[5] = data[1].toString();
            }else{
                // Byte 5 picks messages[140], [141] or [142] for 0, 1 or 2: the same labels
                // handleAction accepts as the toggle.
                fields[5] = GameText.messages[140 + pet.getAttrByte(5)];
            }
            // Pairs are joined as label, "*0", value, with "_" between pairs but not after the
            // last: L1*0V1_L2*0V2_L3*0V3.
            StringBuffer sb = UiUtil.appendString(null, "");
            int lenField = fields.length;
            for (int j = 0; j < lenField; j += 2) {
                UiUtil.appendString(sb, fields[j]);
                UiUtil.appendString(sb, "*0");
                UiUtil.appendString(sb, fields[j + 1]);
                if (j < lenField - 2)
                    UiUtil.appendString(sb, "_");
            }
            // The text block is 16 narrower than column 1, and its row is 10 taller than the text.
            ScrollList list0 = addTextBlock(list, i, (i << 1) + 1,
                    sb.toString(), list.getColumnWidth(1) - 16, 10);
            // The image is stretched to the height of the text block plus 8, so both cells line
            // up.
            image.setSize(petWidth, list0.height + 8);
            screen.contentHeight = list0.height + 10;
        }
        // The loop's content heights are replaced by the grid's bottom edge minus 20.
        screen.contentHeight = list.posY + list.height - 20;
    }

    /**
     * Draws one tab of the pet card on page 8 from petData; the focused widget (leftAction) picks
     * the tab. 8001 and 8009 show the general values, 8002 the combat pairs, 8003 ten values, and
     * 8004 the flagged resistances.
     */
    public void layoutPetCard(GameScreen screen) {
        // Needs petData and slot 0 equal to 1 (the mark that showFollowUp sets); page 8 without
        // that mark is left alone.
        if (screen == null || petData == null
                || petData.size() <= 0 || screen.getWidget(8005) == null || ((ByteValue) screen.getSlot(0)).value != 1)
            return;
        int widget = screen.leftAction;
        // Focus on any other widget leaves the card as drawn.
        if (widget != 8001
                && widget != 8002
                && widget != 8003
                && widget != 8004
                && widget != 8009)
            return;
        screen.hideWidget(8030);
        ScrollList info = (ScrollList) screen.getWidget(8005);
        info.clear();
        // For the 8002, 8003 and 8004 tabs, the widgets of the general tab are hidden.
        if (widget != 8014 &&
                widget != 8010 &&
                widget != 8009 &&
                widget != 8001) {
            screen.hideWidget(8008);
            screen.hideWidget(8010);
            screen.hideWidget(8016);
            screen.hideWidget(8009);
            screen.hideWidget(8013);
            screen.hideWidget(8014);
            screen.hideWidget(8015);
        }
        screen.hideWidget(8017);
        screen.hideWidget(8018);
        LabelItem imageItem = ((LabelItem) screen.getWidget(8011));
        // petData index 1 is the item code of the card's image.
        imageItem.setItemCode(((Value)petData.elementAt(1)).getValue(), 0, 0);
        if (widget == 8001) {
            screen.showWidget(8015, false);
        }
        StringBuffer sb;
        if (widget == 8001
                || widget == 8010
                || widget == 8009
                || widget == 8014) {
            StringBuffer str = new StringBuffer();
            // Value 52 is zero-padded to five digits and skipped when 0: 42 becomes 00042.
            str.append(((IntValue) petData.elementAt(52)).toString() + "");
            if (!str.toString().equals("0")){
                while(str.toString().length() < 5)
                    str.insert(0, "0");
                sb = UiUtil.appendString(null, "*4宠物铭牌：");
                UiUtil.appendString(sb, str.toString());
                info.addItem(sb.toString(), false);
            }
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[0]);
            UiUtil.appendString(sb, ((StringValue) petData.elementAt(2)).toString());
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, "*9类型：*0");
            UiUtil.appendString(sb, ((StringValue)petData.elementAt(53)).getText());
            UiUtil.appendString(sb, "(");
            ByteValue byteValue = ((ByteValue)petData.elementAt(51));
            // Byte 51 from 0 to 3 picks one of four fixed type labels; any other value leaves the
            // parentheses empty.
            switch (byteValue.value) {
                case 0:UiUtil.appendString(sb, "野生宠");break;
                case 1:UiUtil.appendString(sb, "宝宝宠");break;
                case 2:UiUtil.appendString(sb, "精英野生宠");break;
                case 3:UiUtil.appendString(sb, "精英宝宝宠");break;
            }
            UiUtil.appendString(sb, ")");
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[1]);
            UiUtil.appendLong(sb, ((ShortValue) petData.elementAt(3)).value);
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[2]);
            // Byte 5 is shown with a percent sign.
            UiUtil.appendLong(sb, ((ByteValue) petData.elementAt(5)).value);
            UiUtil.appendString(sb, "%");
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[3]);
            if (((ByteValue) petData.elementAt(6)).value == 1) {
                UiUtil.appendString(sb, GameText.messages[144]);
            } else {
                UiUtil.appendString(sb, GameText.messages[145]);
            }
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[4]);
            // The faction byte is offset by 11 in factionNames: byte 2 shows factionNames[13].
            byte faction = ((ByteValue) petData.elementAt(7)).value;
            UiUtil.appendString(sb, GameText.factionNames[faction + 11]);
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[5]);
            UiUtil.appendLong(sb, ((IntValue) petData.elementAt(8)).value);
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[6]);
            UiUtil.appendString(sb, ((StringValue) petData.elementAt(9)).toString());
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[27]);
            UiUtil.appendString(sb, ((IntValue) petData.elementAt(10)).toString());
            // Values 10 and 48, and below them 11 and 49, are shown as pairs separated by a slash.
            UiUtil.appendString(sb, "/" + (((IntValue) petData.elementAt(48)).toString()));
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[28]);
            UiUtil.appendString(sb, ((IntValue) petData.elementAt(11)).toString());
            UiUtil.appendString(sb, "/" + (((IntValue) petData.elementAt(49)).toString()));
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, GameText.petAttributeLabels[35]);
            UiUtil.appendString(sb, ((StringValue) petData.elementAt(50)).toString());
            info.addItem(sb.toString(), false);
            sb = UiUtil.appendString(null, "*9");
            sb.append(GameText.messages[255] + "：");
            UiUtil.appendString(sb, ((StringValue)(petData.elementAt(55))).toString());
            info.addItem(sb.toString(), false);
        } else if (widget == 8002) {
            // index0 orders the nine labels. The first two rows show two values each and the rest
            // one, so indices 18 to 28 are used: rows 0 and 1 read 18–19 and 20–21, and rows 2 to
            // 8 read 22 to 28.
            int[] index0 = new int[]{7, 8, 0, 1, 2, 3, 4, 5, 6};

            int petBaseIdx0 = 18;
            for (int i = 0; i < 9; ++i) {
                sb = null;
                sb = UiUtil.appendString(sb, "*9");
                sb = UiUtil.appendString(sb, GameText.combatStatLabels[index0[i]]);
                sb = UiUtil.appendString(sb, "*0");
                sb = UiUtil.appendLong(sb, ((Value) petData.elementAt(petBaseIdx0)).getValue());
                ++petBaseIdx0;
                if (i < 2) {
                    sb = UiUtil.appendString(sb, "/");
                    sb = UiUtil.appendLong(sb, ((Value) petData.elementAt(petBaseIdx0)).getValue());
                    ++petBaseIdx0;
                }
                String contentText0 = sb.toString();
                info.addItem(contentText0, false);
            }
        } else if (widget == 8003) {
            // Labels 12 to 21 go with petData 29 to 38, since 41 − 12 + i is 29 + i.
            for (int i = 0; i < 10; ++i) {
                sb = null;
                sb = UiUtil.appendString(sb, GameText.petAttributeLabels[i + 12]);
                sb = UiUtil.appendLong(sb, ((Value)petData.elementAt(41 - 12 + i)).getValue());
                String contentText0 = sb.toString();
                info.addItem(contentText0, false);
            }
        } else if (widget == 8004) {
            //抗性
            String[] names = new String[]{
                    GameText.resistanceLabels[0],
                    GameText.resistanceLabels[1],
                    GameText.resistanceLabels[2],
                    GameText.resistanceLabels[3],
                    GameText.petAttributeLabels[22],
                    GameText.petAttributeLabels[23],
                    GameText.petAttributeLabels[24],
                    GameText.petAttributeLabels[25],
                    GameText.petAttributeLabels[26],
            };
            int lenName = names.length;
            // Bit i of the byte at index 54 marks name i for i below 7, shown with *3 in place of
            // *0. A mask of 5 marks names 0 and 2.
            int[] index = new int[]{1, 2, 4, 8, 16, 32, 64};
            byte value = ((ByteValue)(petData.elementAt(66 - 12))).value;
            for (int i = 0; i < lenName; ++i) {
                sb = UiUtil.appendString(null, names[i]);
                if (i < 7 && (value & index[i]) != 0) {
                    UiUtil.appendString(sb, "*3");
                } else {
                    UiUtil.appendString(sb, "*0");
                }
                // The nine numbers come from petData 39 to 47 (51 − 12 + i).
                UiUtil.appendLong(sb, ((Value) (petData
                        .elementAt(51 - 12 + i))).getValue());
                String contText = sb.toString();
                info.addItem(contText, false);
            }
        }
        // The list is sized to its content, and the page scrolls to its bottom minus 20.
        info.setSize(0, (info.getTotalHeight()));
        screen.contentHeight = (info.getTotalHeight()) + info.posY - 20;
        // The general tab also refreshes the stat panel, and the page height then ends at widget
        // 8009.
        if (widget == 8001
                || widget == 8010
                || widget == 8009
                || widget == 8014){
            StatusPanel.getInstance().refreshStatPanel(screen);
            screen.contentHeight = screen.getWidget(8009).posY + screen.getWidget(8009).height - 20;
        }

        // When page 20 or page 105 is open below, the card hides widgets 8008 to 8010 and 8013 to
        // 8016, whichever tab is shown.
        GameScreen store = ScreenStack.getInstance().findScreen(20);
        GameScreen chase = ScreenStack.getInstance().findScreen(105);
        if(store != null || chase != null){
            screen.hideWidget(8010);
            screen.hideWidget(8008);
            screen.hideWidget(8013);
            screen.hideWidget(8014);
            screen.hideWidget(8009);
            screen.hideWidget(8015);
            screen.hideWidget(8016);
        }
    }

    /**
     * Fills grid 48005 of page 48, four cells per pet with cell 4r left empty. Slot 0 equal to
     * 2810 first rebuilds petList from the player's own pets; 2811 changes two texts and uses
     * petList as it stands.
     */
    public void layoutPetList(GameScreen screen) {
        if (screen == null || screen.getWidget(48005) == null)
            return;
        GridView list = (GridView) screen.getWidget(48005);
        list.clearCells();
        ((LabelItem) screen.getWidget(48009)).setText("");
        if (((ShortValue) screen.getSlot(0)).value == 2810) {
            petList = null;
            if (GameState.monsterList == null || GameState.monsterList.size() == 0)
                return;
            // The rebuilt list has two header values, then rows of attributes 0, 3, 4 and 6, which
            // put id, name and the two shown numbers at row indices 0 to 3.
            petList = new Vector(5);
            int numb0 = GameState.monsterList.size();
            petList.addElement(new ShortValue(GameText.spriteScale));
            petList.addElement(new ShortValue((byte) numb0));
            for (int i = 0; i < numb0; ++i) {
                Vector item = new Vector(5);
                item.addElement(((Monster)(GameState.monsterList.elementAt(i))).attributes.elementAt(0));
                item.addElement(((Monster)(GameState.monsterList.elementAt(i))).attributes.elementAt(3));
                item.addElement(((Monster)(GameState.monsterList.elementAt(i))).attributes.elementAt(4));
                item.addElement(((Monster)(GameState.monsterList.elementAt(i))).attributes.elementAt(6));
                petList.addElement(item);
            }
        } else if (((ShortValue) screen.getSlot(0)).value == 2811) {
            screen.getClass();
            ((LabelItem) screen.getWidget(48003)).setText(GameText.messages[168]);
            screen.getClass();
            ((ScrollList2) screen.getWidget(48008)).setItemAt(GameText.messages[160], 0);
            if (petList == null || petList.size() <= 2)
                return;
        }
        int numbPet = petList.size();
        // Rows start at index 2, so a petList of size 5 (three pets) gives 12 cells, with pet r at
        // cells 4r + 1 to 4r + 3.
        list.setTotalWidth(4 * (numbPet - 2));
        for (int i = 2; i < numbPet; ++i) {
            Vector row = (Vector) petList.elementAt(i);
            LabelItem name = new LabelItem(((StringValue) row.elementAt(1)).toString(), 84, 0, 0, 0);
            name.color = GameText.colorPalette[0];
            list.setCell(name, 4 * (i - 2) +1);
            LabelItem level = new LabelItem(Integer.toString(((ShortValue) row.elementAt(2)).value), 36, 0, 0, 0);
            level.color = GameText.colorPalette[0];
            list.setCell(level, 4 * (i - 2) +2);
            StringBuffer sb = null;
            sb = UiUtil.appendLong(sb, ((ShortValue) row.elementAt(3)).value);
            sb = UiUtil.appendString(sb, GameText.messages[159]);
            LabelItem endure = new LabelItem(sb.toString(), 36, 0, 0, 0);
            endure.color = GameText.colorPalette[0];
            list.setCell(endure, 4 * (i - 2) +3);
        }
        screen.contentHeight = list.posY + list.height;
    }

    /**
     * Opens the pop-up of list 48008 for a selection on the grid; onPetListTap answers it.
     */
    public void onPetListEvent(GameScreen screen) {
        if (screen == null || petList == null || petList.size() <= 2)
            return;
        if (screen.leftAction == 48005) {
            String[] items = ((ScrollList2) screen.getWidget(48008)).getItems();
            GameController.getInstance().showListDialog(-1, -1, 1, 36, 0, items, 67108864, screen);
        }
    }

    /**
     * Answers the page-48 pop-up for the row under the cursor: cursor 9 is row 2, which is petList
     * element 4.
     */
    public void onPetListTap(GameScreen screen) {
        GridView list = (GridView) screen.getWidget(48005);
        int row = list.getCursor() >> 2;

        Vector v = (Vector) petList.elementAt(row + 2);
        GameController controller = GameController.getInstance();
        int cmdId = controller.popValue(10);
        // The loading indicator is turned on before the switch, for any command id.
        Display.setLoading(true, false);
        switch (cmdId) {
            case 0:
                // Command 0 sends 1130 with sub 3 for 2810, sub 4 for 2811 and 0 otherwise,
                // together with the pet id and the player's owner id.
                int type = 0;
                if (((ShortValue) screen.getSlot(0)).value == 2811)
                    type = 4;
                else if (((ShortValue) screen.getSlot(0)).value == 2810)
                    type = 3;
                Network.getInstance();
                Network.send(1130, new ByteValue((byte) type), (IntValue) v.elementAt(0), new IntValue(GameState.player.getOwnerId()));
                break;
            case 1:
                Network.getInstance();
                // Command 1 does what requestPet does, but without the extra texts that
                // showFollowUp can load.
                Network.send(1127, new ByteValue((byte) 9), (IntValue) v.elementAt(0));
                GameScreen screen0 = ScreenStack.getInstance().pushScreen(8, (byte) 3, new GameScreen(0, 0, 0, -1));
                screen0.titleTexts[2] = GameText.moduleLabels[53];
                screen0.getClass();
                ((LabelItem) screen0.getWidget(8004)).setText(GameText.messages[143]);
                screen0.setSlot(0, new ByteValue((byte) 1));
                break;
        }
    }

    // Lists the evolution target and the conditions that are still missing
    private void layoutPetEvolve(GameScreen screen, byte type) {
        if (screen == null || type != 16) return;
        // Element 0 is the target pet id and element 1 is shown with attributeLabels[2]. Condition
        // i then has its required value at 2(i + 1) and its current value right after it, so
        // condition 0 uses 2 and 3, and condition 6 uses 14 and 15.
        Vector conditions = StatusPanel.getInstance().entries;
        if (conditions == null || conditions.size() == 0) {
            ScreenStack.getInstance().dismissScreen(47);
            return;
        }
        // Four cells: the target's image at 0, its text at 1, and the condition list at 2.
        GridView list = (GridView) screen.getWidget(47003);
        list.clearCells();
        if (!list.isFocused())
            screen.showWidget(47003, false);
        screen.setCurrentId(-1);
        list.setTotalWidth(4);
        // If no pet in GameState has the target id, the grid stays empty.
        Unit target = GameState.findMonsterById(((Value) conditions.elementAt(0)).getValue());
        if (target != null) {
            LabelItem image = new LabelItem("", 45, 45, 4, 0);
            Widget imageCell = image;
            image.setItemCode(target.getAttrInt(1), 0, 0);
            list.setCell(imageCell, 0);
            String[] fields = new String[]{
                    GameText.messages[6],
                    ((Monster) target).getAttrString(3),
                    GameText.messages[28],
                    Integer.toString(((Monster) target).getAttrShort(4)),
                    "*9" + GameText.attributeLabels[2],
                    ((Value) conditions.elementAt(1)).toString()
            };
            int lenField = fields.length;
            StringBuffer sb = UiUtil.appendString(null, "");
            for (int j = 0; j < lenField; j += 2) {
                UiUtil.appendString(sb, fields[j]);
                UiUtil.appendString(sb, "*0");
                UiUtil.appendString(sb, fields[j + 1]);
                if (j < lenField - 2)
                    UiUtil.appendString(sb, "_");
            }
            imageCell.setSize(45, addTextBlock(list, 0, 1, sb.toString(), list.getColumnWidth(1) - 16, 10).height + 8);
            sb = UiUtil.appendString(null, "*0进化需要达成以下条件：_");
            int[] indexes = new int[]{17, 19, 18, 20, 21, 22, 5};
            int lenIndex = indexes.length;
            for (int i = 0; i < lenIndex; i++) {
                int required = ((Value) conditions.elementAt((i + 1) << 1)).getValue();
                // Conditions with a required value of 0 or less are left out of the text.
                if (required > 0) {
                    UiUtil.appendString(sb, "*9");
                    UiUtil.appendString(sb, GameText.attributeLabels[indexes[i]]);
                    UiUtil.appendString(sb, ":*0");
                    // Each shown condition reads as label, current value, then the required value
                    // in *2 between parentheses.
                    UiUtil.appendLong(sb, ((Value) conditions.elementAt(((i + 1) << 1) + 1)).getValue());
                    UiUtil.appendString(sb, " (*2 ");
                    UiUtil.appendLong(sb, required);
                    UiUtil.appendString(sb, " *0) ");
                    if (i < lenIndex - 1)
                        UiUtil.appendString(sb, "_");
                }
            }
            addTextBlock(list, 1, 2, sb.toString(), 150, 10);
        }
        // The page height ends 20 above the bottom of the grid.
        screen.contentHeight = list.posY + list.height - 20;
    }

    /**
     * Draws the three buttons of grid 59003. Cells 0 to 2 first get placeholder frames 16 to 18 of
     * sprite 5801616, then a skill whose layer is 18, 19 or 20 takes cell 0, 1 or 2.
     */
    public void initEvolveButtons(GameScreen screen) {
        //置空按钮位
        LabelItem icon = null;
        for (int i = 0; i < 3; ++ i) {
            icon = new LabelItem("",0,0);
            icon.setIcon(new Sprite(5801616, i + 16));
            screen.getClass();
            ((GridView)screen.getWidget(59003)).setCell(icon,i);
        }
        // Without skills, only the placeholders remain.
        if (skills == null) return;
        icon = null;
        int skillNumb = skills.size();
        for (int i = 0; i < skillNumb; ++i) {
            PhoneRecord skill = (PhoneRecord)skills.elementAt(i);
            if (skill != null) {
                LabelItem skillIcon = new LabelItem("", 0, 0);
                skillIcon.setItem(skill);
                // If two skills share a layer, the later one in the list is the one shown.
                switch (skill.layer){
                    case 18:
                        screen.getClass();
                        ((GridView)screen.getWidget(59003)).setCell(skillIcon, 0);
                        break;
                    case 19:
                        screen.getClass();
                        ((GridView)screen.getWidget(59003)).setCell(skillIcon, 1);
                        break;
                    case 20:
                        screen.getClass();
                        ((GridView)screen.getWidget(59003)).setCell(skillIcon, 2);
                        break;
                }
            }
        }
    }

    /**
     * Redraws the info for the focus that the arrow keys moved to on page 59. On 59006 it shows
     * the candidate under the cursor. On 59003 it shows either the skill in the chosen button or a
     * hint for the empty button.
     */
    public void handleEvolveMenu(GameScreen screen) {
        screen.getClass();
        if (screen.getWidget(59006) == null) return;
        // Passing false for the choose argument of layoutRows only shows the candidate's details.
        if (screen.leftAction == 59006){
            menu.layoutRows(screen,this.candidates,59006,59005,false,false);
            return;
        }
        if (screen.leftAction == 59003){
            screen.getClass();
            ((LabelItem)screen.getWidget(59005)).setText("");
            switch (screen.leftAction) {
                case 59003:
                    if (skills != null && skills.size() > 0) {
                        PhoneRecord skill;
                        int index;
                        // Each skill's layer is turned into a button index (18 to 0, 19 to 1, 20
                        // to 2) and compared with the cursor. The first match opens its info
                        // beside that cell.
                        for (int i = 0,skillNumb = skills.size();i < skillNumb;++i){
                            skill = (PhoneRecord)skills.elementAt(i);
                            index = 0;
                            switch (skill.layer) {
                                case 18:
                                    index = 0;
                                    break;
                                case 19:
                                    index = 1;
                                    break;
                                case 20:
                                    index = 2;
                                    break;
                            }
                            if (index == ((GridView)screen.getWidget(59003)).getCursor()){
                                roster.showItemInfo(((GridView)screen.getWidget(59003)).getCellX(index,true),((GridView)screen.getWidget(59003)).getCellY(index,true),skill);
                                // The action code is the page number plus 1000: page 59 gives
                                // 1059.
                                roster.setAction((screen.code / 1000) + 1000);
                                return;
                            }
                        }
                    }
                    // With no skill in the button, the hint is messages[222] and messages[44],
                    // followed by messages[235], [225] or [236] for cursor 0, 1 or 2.
                    int cursor = ((GridView)screen.getWidget(59003)).getCursor();
                    int[] subTitleIdx = {235, 225, 236, 222, 44};
                    StringBuffer sb = new StringBuffer(GameText.messages[subTitleIdx[3]]);
                    UiUtil.appendString(sb, GameText.messages[subTitleIdx[4]]);
                    UiUtil.appendString(sb, GameText.messages[subTitleIdx[cursor]]);
                    roster.showList(((GridView)screen.getWidget(59003)).getCellX(cursor, true), ((GridView)screen.getWidget(59003)).getCellY(cursor, true), new String[]{sb.toString()});
                    roster.setAction((screen.code / 1000) + 1000);
                    break;
                default:
                    roster.showItemInfo(0, 0, (PhoneRecord) null);
                    break;
            }
        }
    }

    /**
     * Answers a selection on page 59. A button holding a skill opens a pop-up whose entry 0 is
     * messages[170]; a chosen candidate opens one whose entry 0 is messages[169]. onEvolveButton
     * answers both.
     */
    public void handleEvolveTap(GameScreen screen) {
        if (screen == null || screen.getWidget(59003) == null)
            return;
        if (screen.leftAction == 59003) {
            PhoneRecord skill;
            // findSkill without confirm first writes the button's layer into slot 0, then looks
            // that layer up.
            if ((skill = findSkill(false,screen)) != null) {
                screen.getClass();
                ((ScrollList2) screen.getWidget(59007)).setItemAt(GameText.messages[170], 0);
                GameController.getInstance().showListDialog(-1, -1, 1, 36, 0, ((ScrollList2) screen.getWidget(59007)).getItems(), 67108864, screen);
            }
        } else if (screen.leftAction == 59006) {
            PhoneRecord choose;
            if ((choose = menu.layoutRows(screen,this.candidates,59006,59005,true,false)) != null) {
                screen.getClass();
                // Slot 0 set to 0 marks that the last pick came from the candidate list, which
                // onEvolveButton checks for actionLabels[2].
                resetEvolveSlot(59006,screen);
                screen.getClass();
                ((ScrollList2) screen.getWidget(59007)).setItemAt(GameText.messages[169], 0);
                GameController.getInstance().showListDialog(-1, -1, 1, 36, 0, ((ScrollList2) screen.getWidget(59007)).getItems(), 67108864, screen);
            }
        }
    }

    /**
     * Answers the page-59 pop-up. messages[169] sends 1009 sub 97 for the candidate; messages[170]
     * sends 1009 sub 98 for the skill in the button; actionLabels[2] sends 1032 sub 1 for
     * whichever was picked last.
     */
    public void onEvolveButton(GameScreen screen) {
        String menuCmd = GameController.getInstance().popText(10);
        if (menuCmd.equals(GameText.messages[169])) {
            PhoneRecord choose = menu.layoutRows(screen,this.candidates,59006,59005,true,false);
            Network.getInstance();
            // The request carries the candidate's mapX, the pet id, the layer from getEvolveType,
            // and the candidate's count narrowed to short.
            Network.send(1009, new ShortValue((short) 97), new IntValue(choose.mapX), new IntValue(this.getSelectedPet().getAttrInt(0)), new ByteValue(getEvolveType(choose)), new ShortValue((short) choose.count));

        } else if (menuCmd.equals(GameText.messages[170])) {
            findSkill(true, screen);
        } else if (menuCmd.equals(GameText.actionLabels[2])){
            PhoneRecord skill;
            // Slot 0 is 0 after a candidate pick, or 18 to 20 after a button pick, as
            // resetEvolveSlot wrote it.
            if (((ByteValue) screen.getSlot(0)).value == 0) {
                skill = menu.layoutRows(screen,this.candidates,59006,59005,true,false);
            }else{
                skill = findSkill(false,screen);
            }
            Network.getInstance();
            Network.send(1032, new ByteValue((byte) 1), new IntValue(skill.mapX));
        }
    }

    /**
     * Writes the source of the last pick into slot 0: cursor 0, 1 or 2 of grid 59003 becomes layer
     * 18, 19 or 20, and grid 59006 becomes 0. Any other cursor leaves the slot unchanged.
     */
    private static void resetEvolveSlot(int slot, GameScreen screen){
        int slotBtnIdx = ((GridView) screen.getWidget(slot)).getCursor();
        screen.getClass();
        if (slot == 59003) {
            switch (slotBtnIdx) {
                case 0:
                    screen.setSlot(0, new ByteValue((byte) 18));
                    break;
                case 1:
                    screen.setSlot(0, new ByteValue((byte) 19));
                    break;
                case 2:
                    screen.setSlot(0, new ByteValue((byte) 20));
                    break;
            }
        } else if (slot == 59006){
            screen.setSlot(0,new ByteValue((byte) 0));
        }
    }

    /**
     * Returns the first skill whose layer equals slot 0, or null when skills is empty or nothing
     * matches. When confirm is set, it also sends 1009 sub 98 for that skill.
     */
    private PhoneRecord findSkill(boolean confirm,GameScreen screen){
        PhoneRecord requestSkills;
        int len = this.skills == null ? 0 : this.skills.size();
        if (len <= 0) return null;
        // With the buttons focused, slot 0 is first taken from the cursor: cursor 1 sets 19 and
        // finds the layer-19 skill.
        if (screen.leftAction == 59003)
            resetEvolveSlot(59003,screen);
        for (int i = 0; i < len; ++i) {
            requestSkills = (PhoneRecord) this.skills.elementAt(i);
            if (requestSkills.layer == ((ByteValue) screen.getSlot(0)).value) {
                if (!confirm) return requestSkills;
                Network.getInstance();
                Network.send(1009, new ShortValue((short) 98), new IntValue(requestSkills.mapX), new IntValue(this.getSelectedPet().getAttrInt(0)), new ByteValue(requestSkills.layer), new ShortValue((short) requestSkills.count));
                return requestSkills;
            }
        }
        return null;
    }

    /**
     * Draws the training rows of mode 2 into grid 47003: the item image in cell 2i and three stat
     * lines in cell 2i + 1.
     */
    public void layoutTraining(GameScreen screen) {
        if (screen == null || screen.getWidget(47003) == null || ((ByteValue)screen.getSlot(1)).value != 2)
        return;
        screen.getClass();
        ((GridView)screen.getWidget(47003)).clearCells();
        // With only the count or no list at all, two empty cells remain and nothing is focused.
        if (this.trainRows == null || this.trainRows.size() <= 1) {
            screen.getClass();
            ((GridView)screen.getWidget(47003)).setTotalWidth(2);
            screen.setCurrentId(-1);
        } else {
            screen.setCurrentId(47003);
            // The count is taken from element 0, so rows are read from index 1 up to that count.
            byte numbSkills = ((ByteValue)this.trainRows.elementAt(0)).value;//技能格子数
            screen.getClass();
            ((GridView)screen.getWidget(47003)).setTotalWidth(numbSkills << 1);
            Vector item;
            int index0,trainValue;
            int sign;
            // Entries 0 to 2 are the blank, minus and plus signs; entries 3 to 5 are the colour
            // marks picked by the sign plus 3.
            final String[] indexes0 = new String[]{"     ", "  -  ", "  +  ", "*0", "*2", "*3"};
            for(int i = 0;i < numbSkills;++i) {
                item = new Vector(5);
                item = (Vector) (this.trainRows.elementAt(i + 1));
                screen.getClass();
                ScrollList scrollList = new ScrollList(((GridView)screen.getWidget(47003)).getColumnWidth(1) - 16, 45, 10, 0, 0);
                LabelItem skillImage = new LabelItem("", 0, 0);
                skillImage.setStyle(4, true);
                // Element 1 of a row is the item code of its image; element 0 is not read here.
                skillImage.setItemCode(((Value)(item.elementAt(1))).getValue(), 0, 0);
                screen.getClass();
                ((GridView)screen.getWidget(47003)).setCell(skillImage,i << 1);
                for (int j = 0; j < 3; ++j) {
                    // Stat j is a code at 2 + 2j followed by its change.
                    index0 = ((IntValue)(item.elementAt(2 + (j << 1)))).value;
                    StringBuffer sb = null;
                    sb = UiUtil.appendString(sb, "");
                    // The last digit of the code, 1 to 9, picks combatStatLabels[digit − 1] and
                    // the rest is the shown value. With code 153 and change −20, the line is label
                    // 2, *2, 15, minus, 20. A positive change uses *3 and plus; 0 uses *0 and no
                    // suffix.
                    if (index0 % 10 > 0) {
                        trainValue = ((IntValue)(item.elementAt(3 + (j << 1)))).value;
                        sign = (trainValue > 0) ? 2 : ((trainValue < 0) ? 1 : 0);
                        UiUtil.appendString(sb, GameText.combatStatLabels[index0 % 10 - 1]);
                        UiUtil.appendString(sb, indexes0[sign + 3]);
                        UiUtil.appendLong(sb, index0 / 10);
                        if (sign != 0) {
                            UiUtil.appendString(sb, indexes0[sign]);
                            UiUtil.appendLong(sb, Math.abs(trainValue));
                        }
                    } else {
                        // A code whose last digit is 0 gives a blank line, so every row still has
                        // three lines.
                        UiUtil.appendString(sb, indexes0[0]);
                    }
                    scrollList.addWords(sb.toString());
                }
                scrollList.setSize(0,scrollList.getTotalHeight());
                screen.getClass();
                ((GridView)screen.getWidget(47003)).setRowHeight(i, scrollList.getTotalHeight() + 10);
                screen.getClass();
                ((GridView)screen.getWidget(47003)).setCell(scrollList,(i << 1) + 1);
                skillImage.setSize(45,scrollList.getTotalHeight() + 8);
                screen.contentHeight = scrollList.getTotalHeight() + 10;
            }
            screen.getClass();
            screen.contentHeight = ((GridView)screen.getWidget(47003)).posY +  ((GridView)screen.getWidget(47003)).height - 20;
        }
    }

    /**
     * Maps a candidate's mapY to the button layers: the number ranges 31, 32 and 33 give 18, 19
     * and 20, and anything else gives 0.
     */
    public static byte getEvolveType(PhoneRecord rowData) {
        if (PhoneRecord.isInNumberRange(31, rowData.mapY)) {
            return 18;
        } else if (PhoneRecord.isInNumberRange(32, rowData.mapY)) {
            return 19;
        } else if (PhoneRecord.isInNumberRange(33, rowData.mapY)) {
            return 20;
        }
        return 0;
    }

    public void setSelectedPet(Monster selectedPet) {
        this.selectedPet = selectedPet;
    }

    public Monster getSelectedPet() {
        return this.selectedPet;
    }


    /**
     * Removes only the first skill whose mapX equals id and returns at once; no id or a null list
     * changes nothing.
     */
    public void removeSkill(int id) {
        if (skills == null) return;
        for (int i = 0, len = skills.size(); i < len; ++i) {
            PhoneRecord skill = ((PhoneRecord) skills.elementAt(i));
            if (skill.mapX == id) {
                skills.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Returns the first skill with that mapX, or null. skills must be set first.
     */
    public PhoneRecord findSkillById(int id) {
        for (int i = 0, len = skills.size(); i < len; ++i) {
            PhoneRecord skill = ((PhoneRecord) skills.elementAt(i));
            if (skill.mapX == id) return skill;
        }
        return null;
    }

    /**
     * Opens page 94 when screen is null, then writes the mode into slot 0. The texts for the mode
     * (index + 10, so 11 for mode 1) load before the layout, and text set 12 loads after it.
     */
    public void setStage(GameScreen screen, int index) {
        if (screen == null)
            screen = ScreenStack.getInstance().pushScreen(94, (byte) 3, new GameScreen(0, 0, 0, -1));
        screen.getSlot(0).setValue(index);
        CacheManager.getInstance().loadTexts(screen, 94, index + 10);
        layoutStatus(screen);
        CacheManager.getInstance().loadTexts(screen, 94, 12);
    }

    /**
     * Draws page 94 from petInfo: grid 94003 holds the pet and grid 94005 its skill slots. Mode 0
     * shows the chosen pet with up to one line per slot; mode 1 shows the pet's stats and one
     * skill.
     */
    public void layoutStatus(GameScreen screen) {
        if (screen == null) return;
        GridView status = (GridView) screen.getWidget(94003);
        status.clearCells();
        GridView skills = (GridView) screen.getWidget(94005);
        skills.clearCells();
        // Cells per row of the slot grid; a slot's icon goes in the first cell of its row and its
        // badge in the second.
        int numbItems = skills.getColumnCount();
        switch (screen.getSlot(0).getValue()) {
            case 0:
                Sprite noData = new Sprite(5610000);
                // Six cells in one row: image, text, image, text, an empty fifth cell and a text.
                // Widths and alignments are taken position by position.
                int[] xOffs = new int[]{50, (status.getColumnWidth(1) + ((status.getColumnWidth(2) - 50) >> 1)), 50, status.getColumnWidth(0), 0, status.getColumnWidth(2)};
                String[] baseText = new String[]{"", "", "", GameText.moduleLabels[105] + GameText.actionLabels[49], "", GameText.messages[628]};
                int[] align = new int[]{4, 2, 4, 0, 0, 0};
                // Slot 1 equal to −1 means no pet is chosen, so the cells keep their default texts
                // and the slots show the empty sprite.
                int skills0 = screen.getSlot(1).getValue();
                Value[] petForValue = null;
                int numbItems0 = skills.getRowCount();
                int width = skills.getColumnWidth(1);
                if (skills0 != -1) {
                    petForValue = (Value[]) petInfo.elementAt(0);
                    baseText[3] = petForValue[2].toString();
                    baseText[5] = petForValue[4].toString();
                }
                for (int i = 0; i < 6; ++i) {
                    if (i != 4) {
                        LabelItem item = new LabelItem(baseText[i], xOffs[i], 0, align[i], 0);
                        if (i == 3)
                            item.setStyle(67108864, false);
                        else if (i == 0 || i == 2)
                            item.setSize(0, status.getRowHeight(0) - 2);
                        if (skills0 != -1) {
                            if (i == 0)
                                item.setItemCode(petForValue[1].getValue(), 0, 0);
                            else if (i == 2)
                                item.setItemCode(petForValue[3].getValue(), 0, 0);
                        }
                        item.color = GameText.colorPalette[9];
                        status.setCell(item, i);
                    }
                }
                int[] indexes0 = new int[]{1, 2, 4, 8};
                for (int i = 0; i < numbItems0; ++i) {
                    Widget badge;
                    LabelItem icon = new LabelItem("", 0, 0);
                    // Slot row i reads three values from 5 + 3i: id, count and name. Row 2 uses
                    // 11, 12 and 13.
                    int skillId = 5 + (i * 3);
                    if (skills0 != -1 && petForValue[skillId].getValue() != 0) {
                        icon.setItem(PhoneRecord.buildFrame(petForValue[skillId].getValue()));
                        icon.setCodeBadge(petForValue[skillId].getValue());
                        // The badge reads name X count; bit i of value 17 switches it to colour 0.
                        badge = new LabelItem(petForValue[skillId + 2].toString() + " X " + petForValue[skillId + 1].getValue(), GameText.colorPalette[10], 0);
                        if((petForValue[17].getValue() & indexes0[i]) != 0) badge.color = GameText.colorPalette[0];
                    } else {
                        icon.setIcon(noData);
                        badge = new LabelItem(GameText.moduleLabels[202], GameText.colorPalette[10], 0);
                    }
                    badge.setStyle(67108864, false);
                    badge.setSize(width - 10, 0);
                    skills.setCell(icon, (i * numbItems));
                    skills.setCell(badge, (i * numbItems) + 1);
                }
                return;
            // Mode 1: value 0 is the image code, 1 to 3 the three heading values, 4 to 19 sixteen
            // stats, 21 the skill sprite, and 22 and 23 the skill's number and name.
            case 1:
                PetMenuScreen.handleBackAction(screen, true);
                if (petInfo == null || petInfo.size() == 0) return;
                String[] ids = new String[]{
                        GameText.messages[6],
                        GameText.messages[28],
                        "*9" + GameText.attributeLabels[2],
                };
                StringBuffer sb = null;
                sb = UiUtil.appendString(sb, "");
                for (int i = 0; i < 3; ++i) {
                    UiUtil.appendString(sb, ids[i]);
                    UiUtil.appendString(sb, "*0");
                    UiUtil.appendString(sb, ((Value) petInfo.elementAt(i + 1)).toString());
                    if (i < 2) UiUtil.appendString(sb, "_");
                }
                // The heading text spans columns 1 and 2 minus 10, and the image beside it is 2
                // taller than the heading.
                Widget card = addTextBlock(status, 0, 1, sb.toString(), status.getColumnWidth(1) + status.getColumnWidth(2) - 10, 4);
                LabelItem icon = new LabelItem("", 50, card.height + 2, 4, 0);
                icon.setItemCode((((Value) petInfo.elementAt(0)).getValue()), 0, 0);
                status.setCell(icon, 0);
                // Stats with value 0 are skipped. The first fifteen use attributeLabels with *9, a
                // colon and *0; the sixteenth uses petAttributeLabels[24] with no marks and no
                // trailing separator.
                int[] indexes = new int[]{7,8,9,11,10,12,13,14,15,17,19,18,20,21,22,24};
                sb = UiUtil.appendString(null, "");
                for (int i = 0; i < 16; i++) {
                    int value = (((Value) petInfo.elementAt(i + 4)).getValue());
                    if (value != 0) {
                        if (i < 15) {
                            UiUtil.appendString(sb, "*9");
                            UiUtil.appendString(sb, GameText.attributeLabels[indexes[i]]);
                            UiUtil.appendString(sb, "：*0");
                        } else {
                            UiUtil.appendString(sb, GameText.petAttributeLabels[indexes[i]]);
                        }
                        UiUtil.appendLong(sb, value);
                        if (i < 15) {
                            UiUtil.appendString(sb, "_");
                        }
                    }
                }
                addTextBlock(status, 1, 3, sb.toString(),150, 4);
                skills.setTotalWidth(numbItems);
                LabelItem petSkillIcon = new LabelItem("", 0, 0);
                petSkillIcon.setIcon(new Sprite((((Value) petInfo.elementAt(21)).getValue())));
                skills.setCell(petSkillIcon, 0);
                Widget skillIcon = new LabelItem(
                        ((Value) petInfo.elementAt(23)).toString() + ((Value) petInfo.elementAt(22)).getValue() + GameText.moduleLabels[150],
                        GameText.colorPalette[3],
                        0
                );
                skillIcon.setSize(skills.getColumnWidth(1) - 4, 0);
                skillIcon.setStyle(67108864, false);
                skills.setCell(skillIcon, 1);
                break;
        }
    }

    /**
     * Puts text into cell j of a grid as a ScrollList of width w and sets row i to the list height
     * plus border. It returns the list so callers can match other cells to its height.
     */
    private static ScrollList addTextBlock(GridView table, int i, int j, String text, int w, int border) {
        ScrollList sc = new ScrollList(w, 20, 100, 0, 0);
        sc.addWords(text);
        sc.setSize(0, sc.getTotalHeight());
        table.setRowHeight(i, border + sc.height);
        table.setCell(sc, j);
        return sc;
    }

    /**
     * Answers a selection on page 94. In mode 0 the focused grid decides: 94003 chooses a pet,
     * 94005 sends the slot under the cursor, and 94006 starts evolving. Mode 1 closes the page.
     */
    public void handleFoodAction(GameScreen screen) {
        if (screen == null)
            return;
        GridView status = (GridView) screen.getWidget(94003);
        if (status == null) return;
        switch (screen.getSlot(0).getValue()) {
            case 0:
                int by = screen.leftAction;
                int avatar = screen.getSlot(1).getValue();
                if (by == 94003) {
                    // With no pet chosen, the pet list opens in mode 1, submode 7; otherwise a
                    // pop-up offers messages[349] and [350], which onFoodButton answers.
                    if (avatar == -1)
                        refreshMenu(null, (byte) 1, (byte) 7);
                    else
                        GameController.getInstance().showListDialog(-1, -1, 1, 60, 0, new String[]{GameText.messages[349], GameText.messages[350]}, 67108864, screen);
                } else if (by == 94005) {
                    if (avatar != -1){
                        Value[] pet = (Value[]) petInfo.elementAt(0);
                        // Slot cells come in pairs per row, so cursor / 2 is the row: cursor 5
                        // reads pet[11]. A zero id sends nothing.
                        Value item = pet[5 + (3 * (((GridView) screen.getWidget(94005)).getCursor() / 2))];
                        if (item.getValue() != 0) {
                            Network.getInstance();
                            Network.send(1032, new ByteValue((byte) 2), (IntValue) item);
                            Display.setLoading(true, false);
                        }
                    } else {
                        // Without a pet, notice 528 is shown and focus goes back to the pet grid.
                        ScreenStack.getInstance().showDialog("", GameText.messages[528], 240, 0, (Display.height >> 1) - 40, 1000);
                        screen.setCurrentId(94003);
                        PetMenuScreen.handleBackAction(screen, false);
                        return;
                    }
                } else if (by == 94006) {
                    if (avatar == -1) {
                        ScreenStack.getInstance().showDialog("", GameText.messages[528], 240, 0, (Display.height >> 1) - 40, 1000);
                        screen.setCurrentId(94003);
                        PetMenuScreen.handleBackAction(screen, false);
                        return;
                    }
                    Value[] pet = (Value[]) petInfo.elementAt(0);
                    int[] indexes1 = new int[]{1,2,4,8};
                    // Every filled slot must have its bit in value 17. The first filled slot
                    // without it stops the request with a notice.
                    for (int i = 0; i < 4; ++i) {
                        if (pet[5 + (i * 3)].getValue() != 0 && (pet[17].getValue() & indexes1[i]) == 0) {
                            ScreenStack.getInstance().showDialog("", GameText.moduleLabels[201] +GameText.messages[297], 240, 0, (Display.height >> 1) - 40, 1000);
                            return;
                        }
                    }
                    Network.getInstance();
                    Network.send(1506, new ByteValue((byte) 11), (IntValue) pet[0]);
                    Display.setLoading(true, false);
                    // Slot 2 keeps the pet id that chooseTalent sends with the chosen talent.
                    screen.getSlot(2).setValue(pet[0].getValue());
                }
                break;
            case 1:
                ScreenStack.getInstance().dismissScreen(94);
                break;
        }
    }

    /**
     * Answers the feeding pop-up: messages[349] opens the pet's details with the extra texts, and
     * messages[350] reopens the pet list to choose again.
     */
    public void onFoodButton(GameScreen screen) {
        if (screen == null){
            return;
        }
        String menuCmd = GameController.getInstance().popText(10);
        if (menuCmd.equals(GameText.messages[349])) {
            Value[] pet = (Value[]) petInfo.elementAt(0);
            // Set before requestPet, because showFollowUp reads it while opening page 8.
            followUpMode = 1;
            getInstance().requestPet(pet[0].getValue());
        } else if (menuCmd.equals(GameText.messages[350])) {
            refreshMenu(null, (byte) 1, (byte) 7);
        }
    }

    /**
     * Opens page 95 and fills grid 95005 from entries. The first entry shares row 0 with the title
     * in cell 2; entry i from 1 on goes to row i + 1, so with four columns entry 1 takes cells 8
     * and 9.
     */
    public void refreshBreedList() {
        GameScreen screen = ScreenStack.getInstance().pushScreen(95, (byte) 3, new GameScreen(0, 0, 0, -1));
        // With no entries, the grid and buttons are hidden, nothing is focused, and the height
        // falls back to 100.
        if (this.entries == null || this.entries.size() == 0) {
            screen.hideWidget(95005);
            screen.hideWidget(95006);
            screen.setCurrentId(-1);
            screen.contentHeight = 100;
            return;
        }
        GridView list = (GridView) screen.getWidget(95005);
        if (list.isFocused())
            screen.setCurrentId(95005);
        else {
            screen.showWidget(95005, true);
            screen.showWidget(95006, false);
        }
        list.clearCells();
        int numbPets = this.entries.size();
        final int columnCount = list.getColumnCount();
        // One extra row beyond the entry count is allocated.
        list.setTotalWidth(columnCount * (numbPets + 1));
        LabelItem title = new LabelItem(
            GameText.moduleLabels[125] + GameText.moduleLabels[123],
            GameText.colorPalette[9],
            0
        );

        list.setCell(title, 2);
        LabelItem image, desc;
        int petWidth = list.getColumnWidth(1);
        int cellIndex = 0;
        Value[] pet;
        for (int i = 0; i < numbPets; ++i) {
            pet = (Value[]) this.entries.elementAt(i);
            image = new LabelItem("", 0, 0);
            desc = new LabelItem(
                pet[3].toString() + (pet[2].getValue()) + GameText.moduleLabels[150],
                GameText.colorPalette[3],
                0
            );
            desc.setSize(petWidth - 4, 0);
            desc.setStyle(67108864, false);
            // A first entry with id 0 shows the empty sprite and the text messages[629] plus
            // moduleLabels[125] in colour 0.
            if (i == 0 && pet[0].getValue() == 0) {
                image.setIcon(new Sprite(5610000));
                desc.color = GameText.colorPalette[0];
                desc.setText(
                    GameText.messages[629] + GameText.moduleLabels[125]);
            } else {
                image.setIcon(petSprite((pet[1].getValue())));
            }
            if (i != 0)
                cellIndex = (i + 1) * columnCount;
            list.setCell(image, cellIndex);
            list.setCell(desc, cellIndex + 1);
        }
        // The buttons are placed 2 below the grid, and the page height ends 10 above their bottom.
        Widget buttons = screen.getWidget(95006);
        buttons.posY = (short) (list.posY + list.height + 2);
        screen.contentHeight = buttons.posY + buttons.height - 10;
    }

    /**
     * Keeps the cursor of grid 95005 off cells 0 to 3. Key code 5 moves to cell 4 when there is
     * more than one entry, or to the buttons when there is not; any other key goes back to cell 0.
     */
    public void onBreedSelect(GameScreen screen, int key) {
        if (screen == null || screen.getWidget(95005) == null){
            return;
        }
        if (screen.leftAction == 95005) {
            final GridView list = (GridView) screen.getWidget(95005);
            if (list.getCursor() < 4) {
                if (key == GameText.keyCodes[5]) {
                    if (this.entries.size() > 1)
                        list.setCursor(4);
                    else
                        screen.setCurrentId(95006);
                } else {
                    list.setCursor(0);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Answers a selection on page 95. Cells 0 and 1 send the first entry, cells 2 and 3 do
     * nothing, and higher cells open a pop-up of messages[331] and actionLabels[2].
     */
    public void handleBreedMenu(GameScreen screen) {
        int by = screen.leftAction;
        if (by == 95005) {
            final GridView list = (GridView) screen.getWidget(95005);
            int idx = list.getCursor();
            if (idx < 2) {
                Value[] pet = (Value[]) this.entries.elementAt(0);
                if (pet[0].getValue() != 0)
                    sendPetCommand((IntValue)pet[0]);
                return;
            }
            if (idx > 3){
                GameController.getInstance().showListDialog(-1, -1, 1, 36, 0, new String[]{GameText.messages[331], GameText.actionLabels[2]}, 67108864, screen);
            }
        } else if (by == 95006) {
            // With no talent chosen (slot 0 equal to 0) and more than four cells, notice 630 is
            // shown and the cursor returns to cell 4; otherwise the confirm messages[631] asks
            // before chooseTalent.
            if (screen.getSlot(0).getValue() == 0 && ((GridView) screen.getWidget(95005)).getCellCount() > 4) {
                ScreenStack.getInstance().showDialog("", GameText.messages[630], 240,0, (Display.height >> 1) - 40,1000);
                screen.setCurrentId(95005);
                ((GridView) screen.getWidget(95005)).setCursor(4);
                PetMenuScreen.handleBackAction(screen, false);
                return;
            }
            ScreenStack.getInstance().showMenu(
                GameText.messages[631],
                "",
                ScreenStack.toKey(95) + 2,
                -1,
                false,
                screen,
                null
            );
        }
    }

    /**
     * Answers the talent pop-up for the grid row under the cursor. Row r maps to entry r − 1, so
     * cursor 8 with four columns is entry 1.
     */
    public void onBreedButton(GameScreen screen) {
        String menuCmd = GameController.getInstance().popText(10);
        final GridView list = (GridView) screen.getWidget(95005);
        int idx = list.getCursor();
        final int columnCount = list.getColumnCount();
        int row = idx / columnCount;
        Value[] pet = (Value[]) this.entries.elementAt(row - 1);
        
        if (menuCmd.equals(GameText.messages[331])) {
            // The chosen entry's id goes into slot 0. Its text cell turns colour 0, and the text
            // cells of the other rows from 2 on turn colour 3.
            screen.getSlot(0).setValue(pet[0].getValue());
            int cols = list.getColumnCount();
            int numb = list.getRowCount();
            Widget desc;
            for (int i = 2, limit = numb; i < limit; ++i) {
                desc = list.getCell(i * cols + 1);
                if (i == (idx / cols))
                    desc.color = GameText.colorPalette[0];
                else
                    desc.color = GameText.colorPalette[3];
            }
        } else if (menuCmd.equals(GameText.actionLabels[2])) {
            sendPetCommand((IntValue)pet[0]);
        }
    }

    /**
     * Answer to the confirm of the evolution talent page (result toKey(95) + 2): evolves the pet
     * that the evolve button sent (slot 2 of page 94) with the talent chosen (slot 0), as the
     * button's request (1506 sub 11) with the talent after it. The 1506 sub 10 reply closes this
     * page and shows the pet it became.
     */
    public void chooseTalent(GameScreen screen) {
        GameScreen evolve = ScreenStack.getInstance().findScreen(94);
        Network.getInstance();
        Network.send(1506, new ByteValue((byte) 11), new IntValue(evolve.getSlot(2).getValue()), new IntValue(screen.getSlot(0).getValue()));
        Display.setLoading(true, false);
    }

    /**
     * Sends 1130 sub 39 for the pet and opens page 77 for the reply.
     */
    public static void sendPetCommand(final IntValue pet) {
        Network.getInstance();
        Network.send(1130, new ByteValue((byte) 39), pet);
        ScreenStack.getInstance().pushScreen(77, (byte) 3, new GameScreen(0, 0, 0, -1));
    }

    /**
     * The hundreds select the sprite and the last two digits the frame: 1234 gives sprite 121616,
     * frame 34.
     */
    public static Sprite petSprite(int petIdx) {
        return new Sprite(petIdx / 100 * 10000 + 1616, petIdx % 100);
    }

    /**
     * Set to 1 just before a pet's details are requested from the rank list, the market screens
     * and the 1127 sub 15 reply. It plays the part of followUpMode for those paths: showFollowUp
     * loads the extra layout when either is 1, and the stat panel of screen 8 then keeps its
     * widgets as they are. Nothing clears it.
     */
    public static byte evolving;

    /**
     * Reply values of a pet's details (1127 sub 9/15), from value 1 on. showResults lays them out.
     */
    public Vector resultList = null;

    /**
     * Feed list of screen 47 mode 2 (1009 sub 99): the row count, then one Vector of eight values
     * per row. showFeedList lays it out.
     */
    public Vector feedList = null;

    /**
     * Requests the pet's details and opens screen 8 for them.
     */
    public void openDetail(int pet) {
        requestPet(pet);
    }

    /**
     * Same as openDetail: requests the pet's details and opens page 8.
     */
    public void open(int pet) {
        requestPet(pet);
    }

    /**
     * Opens the pet list (screen 47, pushed when screen is null) in the given mode and submode.
     */
    public void openSelector(GameScreen screen, byte type, byte tableKey) {
        refreshMenu(screen, type, tableKey);
    }

    /**
     * Same as openSelector; it opens the pet list through refreshMenu.
     */
    public void openPanel(GameScreen screen, byte type, byte tableKey) {
        refreshMenu(screen, type, tableKey);
    }

    /**
     * The map screen's pet entries (GameScreen.runMenuAction) open the pet list in mode 1 with
     * submode 0 to 3 this way, as refreshMenu.
     */
    public void open(GameScreen screen, byte type, byte tableKey) {
        refreshMenu(screen, type, tableKey);
    }

    /**
     * Makes the pet the one page 59 works on.
     */
    public void setMonster(Monster pet) {
        setSelectedPet(pet);
    }

    /**
     * The pet whose skills screen 59 shows; skill pieces with its id as owner go into skills.
     */
    public Monster getOwner() {
        return getSelectedPet();
    }

    /**
     * Looks up a skill by its mapX id, as findSkillById does.
     */
    public PhoneRecord findPiece(int id) {
        return findSkillById(id);
    }

    /**
     * Redraws the evolve buttons of screen 59 after its skills changed.
     */
    public void refreshPetView(GameScreen screen) {
        initEvolveButtons(screen);
    }

    /**
     * Shows the received details on screen 8.
     */
    public void showResults(GameScreen screen) {
        petData = resultList;
        layoutPetCard(screen);
    }

    /**
     * Shows the received feed list on screen 47.
     */
    public void showFeedList(GameScreen screen) {
        trainRows = feedList;
        layoutTraining(screen);
    }

    /**
     * Fills grid 47003 of the page from the given pets, as populateList does.
     */
    public static void showPetInfo(GameScreen screen, Vector pets) {
        populateList(screen, pets);
    }

    /**
     * Another name for populateList with the same arguments.
     */
    public static void addEntries(GameScreen screen, Vector pets) {
        populateList(screen, pets);
    }

    /**
     * Icon of an icon id, as petSprite draws it.
     */
    public static Sprite toColor(int iconId) {
        return petSprite(iconId);
    }

    /**
     * Icon of an icon id, drawn by petSprite.
     */
    public static Sprite getIcon(int iconId) {
        return petSprite(iconId);
    }

    /**
     * Answer to the release confirm of handleAction (result toKey(47) + 1): asks the server to
     * release the pet under the cursor of grid 47003. The 1130 sub 1 reply, which carries the
     * same pet id, takes it off the list.
     */
    public void releasePet(GameScreen screen) {
        Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
        Network.getInstance();
        Network.send(1130, new ByteValue((byte) 1), new IntValue(pet.getAttrInt(0)));
    }

    /**
     * Answer to the feeding confirm that the 1009 sub 108 reply shows (result toKey(47) + 5): the
     * pet under the cursor of grid 47003 eats the item that 喂食 in the bag put into slot 3 of the
     * page, sent as the 108 request sent them. The 1009 sub 111 reply draws the pet list again.
     */
    public void feedPet(GameScreen screen) {
        Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
        Network.getInstance();
        Network.send(1009, new ShortValue((short) 111), new IntValue(screen.getSlot(3).intValue()), new IntValue(pet.getAttrInt(0)));
    }

    /**
     * Answer to the confirm of 使用 on the pet list in mode 13 (result toKey(47) + 4): the bag's 使用
     * of a skill-slot item (type 2315000000..2319999999, StatusPanel.handleResponse) put the item
     * into slot 3 of the page and asked for the list with 1009 sub 111; the item goes to the pet
     * under the cursor of grid 47003 as feedPet's does. The 1130 sub 50 reply, the pets' skill
     * slots, draws the list in mode 13 again.
     */
    public void useSlotItem(GameScreen screen) {
        feedPet(screen);
    }

    /**
     * Answer to the rename prompt of handleAction (result toKey(47) + 2): sends the name typed in
     * field 1003 of the prompt (page 1) for the pet under the cursor of grid 47003. The 1130 sub
     * 15 reply, pet id and name, stores the name as the pet's attribute 3. An empty name is refused
     * with the notice that follows the prompt's text in the table (messages[152] after [151]).
     */
    public void renamePet(GameScreen screen) {
        GameScreen prompt = ScreenStack.getInstance().findScreen(1);
        if (prompt == null) {
            return;
        }
        // The typed name is read from the title text of the prompt page 1.
        String name = StatusPanel.getTitleText(prompt);
        if (name.equals("")) {
            ScreenStack.getInstance().showDialog("", GameText.messages[152], 112, 0, 80, 1000);
            return;
        }
        Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
        Network.getInstance();
        Network.send(1130, new ByteValue((byte) 15), new IntValue(pet.getAttrInt(0)), new StringValue(name));
    }

    /**
     * Answer to the confirm that handleAction shows for a pet in battle picked for the sale page
     * (result toKey(111) + 2 on page 47): the pet's values are already in the slots of page 111,
     * so its image and name go into that page as for any other pet, and page 47 closes.
     */
    public void placeSalePet(GameScreen screen) {
        GameScreen newPet = ScreenStack.getInstance().findScreen(111);
        if (newPet == null) return;
        Monster pet = (Monster) GameState.monsterList.elementAt(((GridView) screen.getWidget(47003)).getCursor() >> 1);
        LabelItem item = new LabelItem("", 45, 45, 4, 0);
        item.setItemCode(pet.getAttrInt(1), 0, 0);
        ((GridView) newPet.getWidget(111008)).setCell(item, 0);
        ((LabelItem) newPet.getWidget(111002)).setText(GameText.attributeLabels[0] + pet.getAttrString(3));
        ScreenStack.getInstance().dismissScreen(47);
    }

    /**
     * Hands an event of a window to the handler of its pet page: pet list 47, NPC pet list 48,
     * evolution 59, pet card 8 (screen 8 with slot 0 set; the player's own status uses screen 8
     * without it), feeding 94 and talents 95. kind 0 is a key (value its action code): FIRE and
     * the left soft key select, the arrows move within the focused child. kind 1 is a dialog
     * result (value the result code); a list pop-up pick comes as 1789450000 with the pop-up as
     * screen and the page it was opened for as widget. Returns true when a handler of this class
     * took the event.
     */
    public static boolean route(work.widget.GameScreen screen, int kind, int value, work.widget.Widget widget) {
        PetMenu pets = getInstance();
        // A pop-up pick is routed by the page it was opened for, not by the pop-up itself.
        if (kind == 1 && value == 1789450000) {
            if (!(widget instanceof GameScreen)) {
                return false;
            }
            GameScreen page = (GameScreen) widget;
            switch (page.code / 1000) {
                case 47:
                    pets.handleAction(page);
                    return true;
                case 48:
                    pets.onPetListTap(page);
                    return true;
                case 59:
                    pets.onEvolveButton(page);
                    return true;
                case 94:
                    pets.onFoodButton(page);
                    return true;
                case 95:
                    pets.onBreedButton(page);
                    return true;
                default:
                    return false;
            }
        }
        boolean select = kind == 0 && (value == GameText.keyCodes[6] || value == GameText.keyCodes[1]);
        boolean arrow = kind == 0 && (value == GameText.keyCodes[2] || value == GameText.keyCodes[3]
                || value == GameText.keyCodes[4] || value == GameText.keyCodes[5]);
        // The right soft key closes the page (its title's right label, 返回).
        boolean back = kind == 0 && value == GameText.keyCodes[0];
        // Pages are numbered code / 1000, the same thousands that the widget ids of a page carry,
        // such as 47003 on page 47.
        switch (screen.code / 1000) {
            case 8:
                // showFollowUp and the other pet card openers set slot 0 to 1.
                if (kind != 0 || value == GameText.keyCodes[0] || !(screen.getSlot(0) instanceof ByteValue)
                        || ((ByteValue) screen.getSlot(0)).value != 1) {
                    // Keys other than select and back, dialog results, and page 8 without the mark
                    // are left for other handlers.
                    return false;
                }
                // Any remaining key, arrows included, redraws the tab for the current focus.
                pets.layoutPetCard(screen);
                return true;
            case 47:
                if (back) {
                    ScreenStack.getInstance().dismissScreen(47);
                } else if (select) {
                    // The select handler of the pet list runs the entry for the list's mode; the
                    // modes of this class go on to handleMainMenu.
                    StatusPanel.getInstance().handlePetAction(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(47) + 1) {
                    // Dialog results of page 47 are told apart by their offset from toKey(47); the
                    // sale confirm uses toKey(111) + 2.
                    pets.releasePet(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(47) + 2) {
                    pets.renamePet(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(47) + 4) {
                    pets.useSlotItem(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(47) + 5) {
                    pets.feedPet(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(111) + 2) {
                    pets.placeSalePet(screen);
                } else {
                    // Returns false so that keys and results this page does not use reach other
                    // handlers.
                    return false;
                }
                return true;
            case 48:
                if (back) {
                    ScreenStack.getInstance().dismissScreen(48);
                    return true;
                }
                if (!select) {
                    return false;
                }
                pets.onPetListEvent(screen);
                return true;
            case 123:
                if (select) {
                    StatusPanel.getInstance().requestRatingDetail(screen);
                    return true;
                }
                // fall through: the right soft key closes it
            case 130:
                // 签订契约: FIRE or the left soft key asks for the pets to sign it with (1525 sub 4);
                // the pet chosen on their list 47 signs it (handlePetAction, sub 2).
                if (select) {
                    // exchanging is set before the request goes out, with the first value of the
                    // first detail row as its argument.
                    StatusPanel.getInstance().exchanging = true;
                    Network.send(1525, new ByteValue((byte) 4), ((Value[]) StatusPanel.getInstance().detailRows.elementAt(0))[0]);
                    return true;
                }
            // Page 130 without select continues here, so its right soft key closes it just as it
            // closes these pages.
            case 66:
            case 77:
            case 105:
            case 106:
            case 124:
            case 125:
            case 131:
                // Skill and talent pages and the fusion page (MenuScreen takes their keys) and pages
                // that only show what the server sent: the right soft key closes them.
                if (!back) {
                    return false;
                }
                // Closes the page whose code it reads, so one case serves every page number
                // listed.
                ScreenStack.getInstance().dismissScreen(screen.code / 1000);
                return true;
            case 132:
                // Hatching: the confirm of 终止孵化 (StatusPanel takes the keys of the page).
                if (kind == 1 && value == ScreenStack.toKey(132) + 2) {
                    StatusPanel.getInstance().stopHatching(screen);
                } else if (back) {
                    ScreenStack.getInstance().dismissScreen(132);
                } else {
                    return false;
                }
                return true;
            case 59:
                if (back) {
                    ScreenStack.getInstance().dismissScreen(59);
                } else if (select) {
                    pets.handleEvolveTap(screen);
                } else if (arrow) {
                    pets.handleEvolveMenu(screen);
                } else {
                    return false;
                }
                return true;
            case 94:
                // The right soft key leaves the evolution page (and its talent page 95) unused.
                if (back) {
                    // Only page 94 is dismissed here.
                    ScreenStack.getInstance().dismissScreen(screen.code / 1000);
                    return true;
                }
                if (!select) {
                    return false;
                }
                pets.handleFoodAction(screen);
                return true;
            case 95:
                if (back) {
                    ScreenStack.getInstance().dismissScreen(95);
                } else if (select) {
                    pets.handleBreedMenu(screen);
                } else if (kind == 1 && value == ScreenStack.toKey(95) + 2) {
                    pets.chooseTalent(screen);
                } else if (arrow) {
                    // The arrow key is passed on, since onBreedSelect only moves onward for key
                    // code 5.
                    pets.onBreedSelect(screen, value);
                } else {
                    return false;
                }
                return true;
            // Pages outside this switch are left to other handlers.
            default:
                return false;
        }
    }
}
