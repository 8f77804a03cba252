/*
 * Turns one player's inspection data into a single scrollable list of typed rows and lets a mod
 * row be added to the allowlist. The constructor calls rebuild once to turn the flags, the mods
 * with their parallel status list, and the resource packs into Row entries under three headers.
 * render, mouseClicked and mouseScrolled then share the scroll offset and selected index over that
 * list. render decides each frame whether the allowlist button is active, and addToAllowlist
 * re-checks the selected row before calling GarroDexClient.
 */
package xyz.garrodex.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import xyz.garrodex.client.GarroDexClient;
import xyz.garrodex.network.GarroDexNet;

/**
 * Detail view for one inspected player: risk flags, the full mod list with
 * allowlist status, and resource packs. A selected mod can be allowlisted in one click.
 */
public class GarroDexInspectScreen extends Screen {

    private static final int ROW_HEIGHT = 14;
    private static final int VISIBLE_ROWS = 10;

    private final GarroDexNet.InspectData data;
    /**
     * One display line. sha, modId and status only carry data for KIND_MOD rows; other kinds store
     * empty strings and status 0, so any check on those fields must test kind first.
     */
    private record Row(int kind, String text, int color, String sha, String modId, int status) {
        static final int KIND_HEADER = 0;
        static final int KIND_FLAG = 1;
        static final int KIND_MOD = 2;
        static final int KIND_PACK = 3;
    }

    private final List<Row> rows = new ArrayList<>();
    private int scroll;
    /**
     * Index into rows, or -1 for no selection; init does not reset it, so a resize keeps the
     * selection.
     */
    private int selected = -1;

    private Button allowlistButton;
    private int listX, listY, listW;

    public GarroDexInspectScreen(GarroDexNet.InspectData data) {
        super(Component.literal("GarroDex Inspector"));
        this.data = data;
        rebuild();
    }

    /**
     * Adds rows in a fixed order: flags, then mods, then packs, each after its header. data is
     * final and only the constructor calls this, so the rows never change afterwards.
     */
    private void rebuild() {
        rows.clear();

        rows.add(new Row(Row.KIND_HEADER, "Flags (" + data.flags().size() + ")", 0xFFFFD75A, "", "", 0));
        if (data.flags().isEmpty()) {
            rows.add(new Row(Row.KIND_FLAG, "  - none", 0xFF888888, "", "", 0));
        } else {
            for (String f : data.flags()) {
                // [HIGH] is tested before [WARN], so a flag containing both gets the HIGH color.
                int color = f.contains("[HIGH]") ? 0xFFFF5555 : f.contains("[WARN]") ? 0xFFFFAA00 : 0xFFAAAAAA;
                rows.add(new Row(Row.KIND_FLAG, "  " + f, color, "", "", 0));
            }
        }

        rows.add(new Row(Row.KIND_HEADER, "Mods (" + data.mods().size() + ")", 0xFFFFD75A, "", "", 0));
        for (int i = 0; i < data.mods().size(); i++) {
            // Mods and statuses are paired by index; with 3 statuses for 5 mods, the last two mods
            // fall back to 1 and show as unknown.
            GarroDexNet.ModEntry mod = data.mods().get(i);
            // 0 = allowed, 1 = unknown, 2 = denied
            int status = i < data.statuses().size() ? data.statuses().get(i) : 1;
            String tag = switch (status) {
                case 0 -> "§a[allowed]";
                case 2 -> "§c[denied]";
                default -> "§e[unknown]";
            };
            // A mod without an id is labeled by its full hash, and the version is appended only
            // when it is non-empty.
            String nameLine = mod.id().isEmpty() ? mod.sha256() : mod.id();
            if (!mod.version().isEmpty()) nameLine += " §7" + mod.version();
            rows.add(new Row(Row.KIND_MOD, "  " + nameLine + " " + tag, 0xFFFFFFFF,
                    mod.sha256(), mod.id(), status));
        }

        rows.add(new Row(Row.KIND_HEADER, "Resource Packs (" + data.packs().size() + ")", 0xFFFFD75A, "", "", 0));
        for (String p : data.packs()) {
            rows.add(new Row(Row.KIND_PACK, "  " + p, 0xFFAAAAAA, "", "", 0));
        }
        clampScroll();
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        // Width is capped at 360 and otherwise leaves 15 pixels each side: a window 300 wide gives
        // listW 270 and listX 15.
        listW = Math.min(360, this.width - 30);
        listX = cx - listW / 2;
        listY = 36;

        allowlistButton = Button.builder(Component.literal("Add to Allowlist"), b -> addToAllowlist())
                .bounds(cx - 155, this.height - 28, 150, 20).build();
        allowlistButton.active = false;
        addRenderableWidget(allowlistButton);

        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
                .bounds(cx + 5, this.height - 28, 150, 20).build());
    }

    private void addToAllowlist() {
        // Only a mod row that has a hash or an id gets through. The status test from render is not
        // repeated here.
        if (selected < 0 || selected >= rows.size()) return;
        Row row = rows.get(selected);
        if (row.kind() != Row.KIND_MOD) return;
        if ((row.sha() == null || row.sha().isEmpty()) && row.modId().isEmpty()) return;

        // data is final, so this screen keeps its old statuses; the inspect request that follows
        // is what asks for current ones.
        GarroDexClient.addToAllowlist(row.sha(), row.modId());
        // Refresh so statuses update.
        GarroDexClient.requestInspect(data.targetName());
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawCenteredString(this.font, "Inspecting: " + data.targetName(), this.width / 2, 10, 0xFFFFD75A);

        int listH = VISIBLE_ROWS * ROW_HEIGHT;
        gfx.fill(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, 0xFF202028);
        gfx.fill(listX, listY, listX + listW, listY + listH, 0xFF0E0E12);

        // end is capped at rows.size(), so a list shorter than the window stops at its last row.
        int end = Math.min(rows.size(), scroll + VISIBLE_ROWS);
        for (int i = scroll; i < end; i++) {
            Row row = rows.get(i);
            int ry = listY + (i - scroll) * ROW_HEIGHT;
            if (i == selected) {
                gfx.fill(listX, ry, listX + listW, ry + ROW_HEIGHT, 0xFF3A3A52);
            }
            boolean header = row.kind() == Row.KIND_HEADER;
            gfx.drawString(this.font, cut(row.text(), listW - 10), listX + 5, ry + 3,
                    row.color(), !header);
            if (row.kind() == Row.KIND_MOD && !row.sha().isEmpty()) {
                // At most the first 10 characters of the hash are shown, right-aligned in the row.
                String h = row.sha().length() <= 10 ? row.sha() : row.sha().substring(0, 10);
                gfx.drawString(this.font, h, listX + listW - this.font.width(h) - 5, ry + 3,
                        0xFF777777, false);
            }
        }
        // Shown only when rows overflow: with 25 rows and scroll 15 it reads "16-25 / 25".
        if (rows.size() > VISIBLE_ROWS) {
            gfx.drawString(this.font, (scroll + 1) + "-" + end + " / " + rows.size(),
                    listX + listW + 4, listY, 0xFF888888, false);
        }

        Row sel = selected >= 0 && selected < rows.size() ? rows.get(selected) : null;
        // Status 0 (allowed) disables the button even for a valid mod row.
        boolean canAllowlist = sel != null && sel.kind() == Row.KIND_MOD
                && sel.status() != 0
                && (!sel.sha().isEmpty() || !sel.modId().isEmpty());
        allowlistButton.active = canAllowlist;
    }

    private String cut(String s, int maxWidth) {
        // Returns s unchanged if it fits. Otherwise it drops one trailing character at a time
        // until s plus "..." fits, and gives just "..." if nothing does.
        if (this.font.width(s) <= maxWidth) return s;
        while (!s.isEmpty() && this.font.width(s + "...") > maxWidth) s = s.substring(0, s.length() - 1);
        return s + "...";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY < listY + VISIBLE_ROWS * ROW_HEIGHT) {
            // With scroll 3 and a click 30 pixels below listY, 30 / 14 truncates to 2, giving row
            // 5. Clicks on empty space below the last row fail the next check.
            int index = scroll + (int) ((mouseY - listY) / ROW_HEIGHT);
            if (index >= 0 && index < Math.min(rows.size(), scroll + VISIBLE_ROWS)) {
                selected = index;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY <= listY + VISIBLE_ROWS * ROW_HEIGHT) {
            // Any positive deltaY moves up one row and anything else moves down one row, whatever
            // the delta's size.
            scroll += deltaY > 0 ? -1 : 1;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    private void clampScroll() {
        // With 25 rows the largest offset is 15, and with 10 or fewer rows it is 0.
        int max = Math.max(0, rows.size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(scroll, max));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
