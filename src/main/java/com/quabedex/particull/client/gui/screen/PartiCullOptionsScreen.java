/*
 * Builds an options screen for the mod's client config: a toggle, two numeric edit boxes for
 * target FPS and reduction speed, and Done and Cancel buttons that both return to the screen given
 * to the constructor. The toggle writes its config value as soon as it cycles. The two box values
 * reach the config only when Done runs saveSettings, which validates them, falls back to defaults
 * and then saves the spec. The render method draws the title, right-aligned labels and hover
 * tooltips from the boxes' positions, so it needs m_7856_ to have created the boxes first.
 */
package com.quabedex.particull.client.gui.screen;

import com.quabedex.particull.PartiCull;
import com.quabedex.particull.config.PartiCullConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class PartiCullOptionsScreen extends Screen {

    /**
     * Screen reopened by Done, Cancel and m_7379_; it is passed to m_91152_ on f_96541_ as is,
     * with no null check here.
     */
    private final Screen parentScreen;
    /**
     * Assigned in m_7856_ and read by saveSettings and by the render method, which places both
     * labels relative to this box's x.
     */
    private EditBox targetFpsBox;
    private EditBox reductionSpeedBox;

    public PartiCullOptionsScreen(Screen parentScreen) {
        // The title built here is drawn centred at y 15 by the render method.
        super(Component.m_237115_("screen.particull.title"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int topMargin = 35;
        int rowHeight = 20;
        int verticalSpacing = 4;
        int fullRowYIncrement = rowHeight + verticalSpacing;
        int shortInputWidth = 50;
        // Centre of both edit boxes, 30 pixels right of the screen centre; with f_96543_ of 400
        // each box spans x 205 to 255.
        int inputXTargetCenter = this.f_96543_ / 2 + 30;

        int currentY = topMargin;

        int centerX = this.f_96543_ / 2;

        // CycleButton for enableMod
        this.m_142416_(CycleButton.m_168916_(PartiCullConfig.CLIENT.modEnabled.get())
                .m_232498_(value -> Tooltip.m_257550_(Component.m_237115_("tooltip.particull.enableMod")))
                .m_168936_( centerX - 100, currentY, 200, rowHeight,
                                Component.m_237115_("particull.setting.enableMod"),
                                (button, newValue) -> PartiCullConfig.CLIENT.modEnabled.set(newValue)));
        // The toggle row gets 5 extra pixels, so with topMargin 35 the FPS box sits at y 64 and
        // the speed box at y 88.
        currentY += fullRowYIncrement + 5; // Row 2: Target FPS Input

        this.targetFpsBox = new EditBox(this.f_96547_, inputXTargetCenter - shortInputWidth / 2, currentY, shortInputWidth, rowHeight, CommonComponents.f_237098_);
        this.targetFpsBox.m_94144_(String.valueOf(PartiCullConfig.CLIENT.targetFps.get()));
        // Text such as -5 or 999 passes this filter but is later replaced by the default in
        // saveSettings, whose range is 0 to 360.
        this.targetFpsBox.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]{1,3}")); // Allow for "-" prefix and up to 3 digits, allow empty for default revert
        this.m_142416_(this.targetFpsBox);
        currentY += fullRowYIncrement; // Row 3: Reduction Speed Input

        this.reductionSpeedBox = new EditBox(this.f_96547_, inputXTargetCenter - shortInputWidth / 2, currentY, shortInputWidth, rowHeight, CommonComponents.f_237098_);
        this.reductionSpeedBox.m_94144_(String.valueOf(PartiCullConfig.CLIENT.reductionSpeed.get()));
        // This filter caps the text at two digits and a value of 10, so 7 and 10 are accepted
        // while 11 or 100 are refused as typed; a long pasted digit string that overflows int
        // lands in the catch and is refused too.
        this.reductionSpeedBox.m_94153_(s -> {
            if (s.isEmpty()) return true; // Allow empty for default revert
            if (s.matches("[0-9]+")) { // Only digits
                try {
                    int val = Integer.parseInt(s);
                    return val >= 0 && val <= 10 && s.length() <= 2; // Max 2 digits, value 0-10
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return false;
        });
        this.m_142416_(this.reductionSpeedBox);

        // Buttons at the bottom
        int buttonWidth = 98;
        // Buttons sit 40 pixels above the bottom edge: 20 for their own height and 20 of margin.
        int buttonY = this.f_96544_ - rowHeight - 20;

        // Done button
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> {
            // Saving runs before the screen switch, so the values are set and written before
            // control returns to parentScreen.
            this.saveSettings();
            this.f_96541_.m_91152_(this.parentScreen);
        }).m_252987_(centerX + verticalSpacing, buttonY, buttonWidth, rowHeight).m_253136_());

        // Cancel button
        this.m_142416_(Button.m_253074_(CommonComponents.f_130656_, button ->
            this.f_96541_.m_91152_(this.parentScreen)
        ).m_252987_(centerX - buttonWidth - verticalSpacing, buttonY, buttonWidth, rowHeight).m_253136_());
    }

    /**
     * Each box is handled alike: empty text becomes the config default, parsed text is
     * range-checked, and out-of-range or unparsable text sets the default and logs a warning.
     */
    private void saveSettings() {
        // The enable toggle is saved directly by the cycle button's callback

        // Save targetFps
        try {
            String fpsValue = this.targetFpsBox.m_94155_();
            int newTargetFps = fpsValue.isEmpty() ? PartiCullConfig.CLIENT.targetFps.getDefault() : Integer.parseInt(fpsValue);
            // For example -5 gets through the box filter but fails this check and is replaced by
            // the default.
            if (newTargetFps < 0 || newTargetFps > 360) {
                // Reset to default if out of range
                PartiCullConfig.CLIENT.targetFps.set(PartiCullConfig.CLIENT.targetFps.getDefault());
                PartiCull.LOGGER.warn("Invalid Target FPS value entered ('{}'), resetting to default.", fpsValue);
            } else {
                PartiCullConfig.CLIENT.targetFps.set(newTargetFps);
            }
        } catch (NumberFormatException e) {
            // Reached only when Integer.parseInt rejects the text; the box is read again because
            // fpsValue is out of scope here.
            PartiCullConfig.CLIENT.targetFps.set(PartiCullConfig.CLIENT.targetFps.getDefault());
            PartiCull.LOGGER.warn("Failed to parse Target FPS value ('{}'), resetting to default.", this.targetFpsBox.m_94155_(), e);
        }

        // Save reductionSpeed
        try {
            String speedValue = this.reductionSpeedBox.m_94155_();
            int newSpeed = speedValue.isEmpty() ? PartiCullConfig.CLIENT.reductionSpeed.getDefault() : Integer.parseInt(speedValue);
            if (newSpeed < 0 || newSpeed > 10) { // Validate against defined range (0-10)
                PartiCullConfig.CLIENT.reductionSpeed.set(PartiCullConfig.CLIENT.reductionSpeed.getDefault());
                PartiCull.LOGGER.warn("Invalid Reduction Speed value entered ('{}'), resetting to default.", speedValue);
            } else {
                PartiCullConfig.CLIENT.reductionSpeed.set(newSpeed);
            }
        } catch (NumberFormatException e) {
            PartiCullConfig.CLIENT.reductionSpeed.set(PartiCullConfig.CLIENT.reductionSpeed.getDefault());
            PartiCull.LOGGER.warn("Failed to parse Reduction Speed value ('{}'), resetting to default.", this.reductionSpeedBox.m_94155_(), e);
        }

        // One save after both sets writes every changed value, including the toggle already set by
        // its callback.
        PartiCullConfig.CLIENT_SPEC.save(); // Persist changes
    }

    @Override
    public void m_280273_(GuiGraphics guiGraphics) {
        // Uses the superclass's m_280039_ in place of the inherited m_280273_; the render method
        // calls this first so everything after is drawn on top.
        super.m_280039_(guiGraphics);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

        // Render Title
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF); // m_280653_ for drawCenteredString

        // Draw labels for EditBoxes, right-aligned to the left of the input boxes
        int labelRightAlignX = this.targetFpsBox.m_252754_() - 10;

        // Both labels end 10 pixels left of the FPS box, which shares its x with the speed box, so
        // each label starts at that edge minus its text width. The offset (height - 8) / 2 centres
        // 8-pixel text: for a box 20 high the label sits 6 below the box top.
        Component targetFpsLabel = Component.m_237115_("particull.setting.targetFps.label");
        // Y position of label aligned with text within EditBox
        guiGraphics.m_280430_( this.f_96547_, targetFpsLabel, labelRightAlignX - this.f_96547_.m_92852_(targetFpsLabel), this.targetFpsBox.m_252907_() + (this.targetFpsBox.m_93694_() - 8) / 2, 0xFFE0E0E0);

        Component reductionSpeedLabel = Component.m_237115_("particull.setting.reductionSpeed.label");
        // Y position of label aligned with text within EditBox
        guiGraphics.m_280430_( this.f_96547_, reductionSpeedLabel, labelRightAlignX - this.f_96547_.m_92852_(reductionSpeedLabel), this.reductionSpeedBox.m_252907_() + (this.reductionSpeedBox.m_93694_() - 8) / 2, 0xFFE0E0E0);

        // Render tooltips for EditBoxes if mouse is hovering
        if (this.targetFpsBox.m_5953_(mouseX, mouseY)) {
            // The FPS tooltip fills its argument with PartiCullConfig.detectedRefreshRateDefault,
            // while the speed tooltip below uses the reductionSpeed default.
            Component targetFpsTooltip = Component.m_237110_("tooltip.particull.targetFps.description", PartiCullConfig.detectedRefreshRateDefault);
            guiGraphics.m_280557_(this.f_96547_, targetFpsTooltip, mouseX, mouseY);
        }
        if (this.reductionSpeedBox.m_5953_(mouseX, mouseY)) {
            Component reductionSpeedTooltip = Component.m_237110_("tooltip.particull.reductionSpeed.description", PartiCullConfig.CLIENT.reductionSpeed.getDefault());
            guiGraphics.m_280557_(this.f_96547_, reductionSpeedTooltip, mouseX, mouseY);
        }
    }

    @Override
    public void m_7379_() { // Return to parent screen on Escape
        // Leaves without calling saveSettings, so box edits are dropped as with Cancel; a toggle
        // change is already set in the config but is not saved to disk here.
        this.f_96541_.m_91152_(this.parentScreen);
    }
}
