/*
 * Checks how ShareManager and LoginManager report config trouble through validateModule. issues
 * flattens each issue to "title / detail" so whole messages can be compared. The first test gives
 * init an activity whose assets lack social_config.json. The second feeds config text through
 * setConfig: version 1 is refused, and version 2 with an empty share_config still fails init.
 */
package com.velsavan.social.module;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.social.SocialTestSupport;
import com.velsavan.social.login.LoginManager;
import com.velsavan.social.share.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialModuleTest {
    private static List<String> issues(SocialModule module) {
        List<String> titles = new ArrayList<>();
        for (ZenModuleValidationResult.Issue issue : module.validateModule().getIssues()) {
            titles.add(issue.title + " / " + issue.detail);
        }
        return titles;
    }

    @Test
    public void validateModuleReportsMissingConfig() throws Exception {
        SocialTestSupport.startGame();
        // An app without social_config.json in its assets.
        Activity app = new Activity() {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }

            @Override
            public Resources getResources() {
                return Resources.getSystem();
            }
        };
        // A missing file makes init return false and adds two issues, one for the missing file and
        // one for the failed load.
        assertFalse(ShareManager.getInstance().init(app, true));
        LoginManager.getInstance().init(app, true);
        assertTrue(issues(ShareManager.getInstance()).toString(),
                issues(ShareManager.getInstance()).contains("social_config.json is not exist / config is not exist"));
        assertTrue(issues(ShareManager.getInstance()).toString(),
                issues(ShareManager.getInstance()).contains("ShareManager init. / Load social config error."));
        assertTrue(issues(LoginManager.getInstance()).toString(),
                issues(LoginManager.getInstance()).contains("social_config.json is not exist / config is not exist"));
        // LoginManager records the missing file plus one more issue, two in all.
        assertEquals(2, issues(LoginManager.getInstance()).size());
    }

    @Test
    public void validateModuleReportsBadConfig() throws Exception {
        Activity game = SocialTestSupport.startGame();
        SocialTestSupport.setConfig("{\"version\": 1}");
        assertFalse(ShareManager.getInstance().init(game, true));
        LoginManager.getInstance().init(game, true);
        // Version 1 yields only the unsupported-version issue. The whole list is compared as text,
        // so any extra issue fails the test.
        assertEquals("[ShareManager init. / Init share manager failed, unsupported config version.]",
                issues(ShareManager.getInstance()).toString());
        // LoginManager records a single issue, titled as an exception in its init.
        assertEquals(1, issues(LoginManager.getInstance()).size());
        assertEquals("LoginManager init Exception", LoginManager.getInstance().validateModule().getIssues().get(0).title);
        // Version 2 with an empty share_config still makes init fail and leaves the manager not
        // initialized.
        SocialTestSupport.setConfig("{\"version\": 2, \"share_config\": {}}");
        assertFalse(ShareManager.getInstance().init(game, true));
        assertFalse(ShareManager.getInstance().isInitialized());
    }
}
