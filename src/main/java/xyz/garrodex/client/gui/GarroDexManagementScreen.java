/*
 * Shows a server-supplied list of players with their flag counts, with buttons to refresh, inspect
 * the selected player, toggle notifications, generate a local allowlist and close. The screen
 * starts waiting with no rows. acceptData replaces the rows and the notification flag from a
 * server packet and clears waiting, and Refresh sets waiting again before requesting new data.
 * render, mouseClicked and mouseScrolled share the scroll offset and selected index, and
 * inspectSelected sends the selected player's name to GarroDexClient.requestInspect.
 */
package xyz.garrodex.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import xyz.garrodex.client.ClientInspectionService;
import xyz.garrodex.client.GarroDexClient;
import xyz.garrodex.network.GarroDexNet;

/**
 * "Player Inspection" management screen. The player list lives on the server;
 * the client sends a request and {@link #acceptData} fills in the response.
 */
public class GarroDexManagementScreen extends Screen {

    private static final int ROW_HEIGHT = 16;
    private static final int VISIBLE_ROWS = 8;

    private List<GarroDexNet.PlayerSummary> rows = new ArrayList<>();
    /**
     * Holds ON until acceptData copies the server's value.
     */
    private boolean notificationsEnabled = true;
    /**
     * True until the first acceptData and again after each Refresh click. While it is set, render
     * shows the waiting message.
     */
    private boolean waiting = true;

    private int scroll;
    private int selected = -1;

    private Button toggleButton;
    private int listX, listY, listW;

    public GarroDexManagementScreen() {
        super(Component.literal("GarroDex - Player Inspection"));
    }

    /** Called when the server's PlayerListData packet arrives. */
    public void acceptData(GarroDexNet.PlayerListData data) {
        this.rows = new ArrayList<>(data.players());
        this.notificationsEnabled = data.notificationsEnabled();
        this.waiting = false;
        // Keeps the selection inside the new list: row 5 with 3 players becomes 2. An empty list
        // gives -1, meaning nothing is selected.
        this.selected = Math.min(selected, rows.size() - 1);
        clampScroll();
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        listW = Math.min(300, this.width - 40);
        listX = cx - listW / 2;
        listY = 44;

        // The first button row sits 52 pixels above the bottom edge, and the second row is 24
        // pixels below it.
        int y = this.height - 52;

        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> {
            waiting = true;
            GarroDexClient.requestRefresh();
        }).bounds(cx - 150, y, 70, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Inspect"), b -> inspectSelected())
                .bounds(cx - 74, y, 70, 20).build());

        // The handler flips the local flag, relabels the button and passes the new value to
        // GarroDexClient.setNotifications. The first label is set just below because it depends on
        // notificationsEnabled.
        toggleButton = Button.builder(Component.literal(""), b -> {
            notificationsEnabled = !notificationsEnabled;
            toggleButton.setMessage(toggleLabel());
            GarroDexClient.setNotifications(notificationsEnabled);
        }).bounds(cx + 2, y, 110, 20).build();
        toggleButton.setMessage(toggleLabel());
        addRenderableWidget(toggleButton);

        addRenderableWidget(Button.builder(Component.literal("Generate Allowlist"), b -> {
            // The player may be null, so each chat message is guarded. The completion message is
            // sent from the callback given to generateAllowlistNow.
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(
                        Component.literal("§7[GarroDex] Hashing local mods and writing allowlist..."), false);
            }
            ClientInspectionService.generateAllowlistNow(() -> {
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.displayClientMessage(
                            Component.literal("§a[GarroDex] Wrote config/garrodex/mod_allowlist.json (client). Copy it into the SERVER's config folder."), false);
                }
            });
        }).bounds(cx - 150, y + 24, 150, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(cx + 6, y + 24, 140, 20).build());
    }

    private Component toggleLabel() {
        return Component.literal("Notifications: " + (notificationsEnabled ? "§aON" : "§cOFF"));
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawCenteredString(this.font, this.title, this.width / 2, 14, 0xFFFFD75A);
        gfx.drawString(this.font, "Players (" + rows.size() + ") - flags since last session:",
                listX + 2, listY - 11, 0xFFAAAAAA, false);

        int listH = VISIBLE_ROWS * ROW_HEIGHT;
        gfx.fill(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, 0xFF202028);
        gfx.fill(listX, listY, listX + listW, listY + listH, 0xFF0E0E12);

        int end = Math.min(rows.size(), scroll + VISIBLE_ROWS);
        for (int i = scroll; i < end; i++) {
            GarroDexNet.PlayerSummary row = rows.get(i);
            int ry = listY + (i - scroll) * ROW_HEIGHT;
            boolean selectedRow = i == selected;
            boolean hovered = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= ry && mouseY < ry + ROW_HEIGHT;

            // Selected rows get the darker fill and hovered rows a lighter one. Even rows then
            // also get a translucent overlay drawn on top.
            if (selectedRow || hovered) {
                gfx.fill(listX, ry, listX + listW, ry + ROW_HEIGHT, selectedRow ? 0xFF3A3A52 : 0xFF26262E);
            }
            if (i % 2 == 0) {
                gfx.fill(listX, ry, listX + listW, ry + ROW_HEIGHT, 0x40FFFFFF);
            }

            // A nonzero count shows red text such as "3 flag(s)", and zero shows green "clean",
            // right-aligned.
            int flagColor = row.flagCount() > 0 ? 0xFFFF5555 : 0xFF55FF55;
            String flagText = row.flagCount() > 0 ? row.flagCount() + " flag(s)" : "clean";

            gfx.drawString(this.font, row.name(), listX + 6, ry + 4, 0xFFFFFFFF, false);
            gfx.drawString(this.font, flagText, listX + listW - this.font.width(flagText) - 6, ry + 4,
                    flagColor, false);
        }

        // Waiting takes priority, so "No player data yet." appears only after a response with no
        // players.
        if (waiting) {
            gfx.drawCenteredString(this.font, "§eWaiting for server data...", this.width / 2, listY + listH / 2 - 4, 0xFFFFFFFF);
        } else if (rows.isEmpty()) {
            gfx.drawCenteredString(this.font, "§7No player data yet.", this.width / 2, listY + listH / 2 - 4, 0xFFFFFFFF);
        }

        if (rows.size() > VISIBLE_ROWS) {
            gfx.drawString(this.font, (scroll + 1) + "-" + end + " / " + rows.size(),
                    listX + listW + 4, listY, 0xFF888888, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY < listY + VISIBLE_ROWS * ROW_HEIGHT) {
            // Rows are 16 pixels tall: with scroll 0, a click 40 pixels below listY gives 40 / 16
            // = 2.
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
            scroll += deltaY > 0 ? -1 : 1;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    private void clampScroll() {
        // With 8 visible rows, 20 players allow offsets 0 to 12.
        int max = Math.max(0, rows.size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(scroll, max));
    }

    private void inspectSelected() {
        // Does nothing unless a row within the current list is selected.
        if (selected >= 0 && selected < rows.size()) {
            GarroDexClient.requestInspect(rows.get(selected).name());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
