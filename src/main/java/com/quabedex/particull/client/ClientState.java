/*
 * Holds the rule store and budget settings loaded from JSON files in the config directory, and
 * applies edited settings as one unit across the TOML config and both JSON files. initialize must
 * run first, because rules(), budget() and apply throw IllegalStateException until then.
 * afterApply runs after apply both on success and after a rollback.
 */
package com.quabedex.particull.client;

import com.quabedex.particull.PartiCull;
import com.quabedex.particull.config.PartiCullConfig;
import com.quabedex.particull.core.ParticleBudget;
import com.quabedex.particull.core.PerTypeConfig;
import com.quabedex.particull.duck.ParticleMetadata;
import com.quabedex.particull.rules.BudgetSettings;
import com.quabedex.particull.rules.ParticleRule;
import com.quabedex.particull.rules.RuleStore;
import com.quabedex.particull.rules.UiOption;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.particle.Particle;

public final class ClientState {

    private static RuleStore rules;
    private static BudgetSettings budget;
    /**
     * A no-op until setup installs ClientBootstrap::refresh, so apply never needs a null check.
     */
    public static Runnable afterApply = () -> {};

    public static void initialize() {
        // Fails fast when Particle does not implement ParticleMetadata, since the particle hooks
        // added through mixins are then absent.
        if (!ParticleMetadata.class.isAssignableFrom(Particle.class)) {
            throw new IllegalStateException(
                    "PartiCull's required particle hooks did not apply; inspect the mixin startup log");
        }
        budget = new BudgetSettings(
                ClientPlatform.configDir().resolve("particull-budget.json"), PartiCull.LOGGER::warn);
        budget.load();
        rules = new RuleStore(ClientPlatform.configDir().resolve("particull-rules.json"),
                PartiCull.LOGGER::warn);
        // Legacy per-type probabilities are passed to rules.load keyed by their string ids, sorted
        // by the TreeMap.
        Map<String, Double> migrated = new TreeMap<>();
        PerTypeConfig.getAll().forEach((id, probability) -> migrated.put(id.toString(), probability));
        rules.load(migrated);
    }

    public static RuleStore rules() {
        if (rules == null) throw new IllegalStateException("Client configuration is not ready");
        return rules;
    }

    public static BudgetSettings budget() {
        if (budget == null) throw new IllegalStateException("Client budget configuration is not ready");
        return budget;
    }

    public static void apply(Map<UiOption, Object> values, Map<String, ParticleRule> draftRules)
            throws IOException {
        apply(values, draftRules, budget().current());
    }

    public static void apply(Map<UiOption, Object> values, Map<String, ParticleRule> draftRules,
                             BudgetSettings.Snapshot draftBudget) throws IOException {
        // Save all client settings, rolling back to the previous values if any step fails.
        Map<UiOption, Object> oldValues = new LinkedHashMap<>();
        BudgetSettings.Snapshot oldBudget = budget().current();
        Map<String, ParticleRule> oldRules = rules().snapshot();
        // Old values are read before any write so that rollback can restore them. They are written
        // back raw, while new values go through normalize.
        values.keySet().forEach(option -> oldValues.put(option, option.reader().get()));
        try {
            values.forEach((option, value) ->
                    option.writer().accept(option.normalize(value)));
            PartiCullConfig.CLIENT_SPEC.save();
            budget().save(draftBudget);
            rules().save(draftRules);
        } catch (IOException | RuntimeException e) {
            try {
                oldValues.forEach((option, value) -> option.writer().accept(value));
                PartiCullConfig.CLIENT_SPEC.save();
                // Each file is rewritten only if its state changed. If CLIENT_SPEC.save fails,
                // both JSON files are left untouched and only the TOML is written again.
                if (!budget().current().equals(oldBudget)) budget().save(oldBudget);
                if (!rules().snapshot().equals(oldRules)) rules().save(oldRules);
            } catch (IOException | RuntimeException rollbackFailure) {
                e.addSuppressed(rollbackFailure);
            }
            // Runs on the failure path too, so runtime state follows the restored settings. An
            // IOException is rethrown as is, and anything else is wrapped.
            afterApply.run();
            if (e instanceof IOException io) throw io;
            throw new IOException("Could not save client settings", e);
        }
        afterApply.run();
        ParticleBudget.refreshPopulation();
    }
}
