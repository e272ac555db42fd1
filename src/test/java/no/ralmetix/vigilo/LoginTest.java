package no.ralmetix.vigilo;

import org.junit.Test;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.ui.library.activities.MainMaterialActivity;

import static org.junit.Assert.assertEquals;

public class LoginTest extends JobTestBase {

    @Test
    public void logsInSetsAPasscodeAndOpensTheMainScreenWithTheChildren() throws Exception {
        MainMaterialActivity main = loginToMain("anne", "anne123");
        assertEquals(2, VigiloAPIManager.INSTANCE.getCurrentChildren().size());
    }
}
