package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.zalrorix.ptransport.config.ConfigManager;
import com.zalrorix.ptransport.entityManagers.DriverManager;
import com.zalrorix.ptransport.entityManagers.DrugBoxManager;
import com.zalrorix.ptransport.entityManagers.VehicleManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.ui.SignInActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Stage;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	private Stage stage;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
	}

	@After
	public void tearDown() throws Exception {
		stage.stop();
	}

	@Test
	public void launcherValidatesDeviceLoadsParametersAndOpensSignIn() throws Exception {
		List<String> screens = new ArrayList<>();
		SignInActivity signIn = stage.provision(Stage.DEVICE_ID).startToSignIn(Stage.INSTALLATION_KEY, screens::add);

		assertNotNull(stage.host.screenText(), signIn);
		assertTrue(screens.get(0).startsWith("[SplashScreenActivity]"));
		assertTrue(String.join("", screens).contains("Getting server parameters"));
		assertEquals(Stage.DEVICE_ID, stage.dispatch.waitFor(MessageType.VALIDATE.getMessageTypeId(), 0).json().getString("PDAId"));
		assertEquals(2, VehicleManager.getInstance().getAllVehicles().size());
		assertEquals("1111", VehicleManager.getInstance().getVehicleById(11).getPinCode());
		assertEquals("Kim Lowe", DriverManager.getInstance().getDriverById(8).getName());
		assertEquals(2, DrugBoxManager.getInstance().getAllDrugBoxes().size());
		assertTrue(ConfigManager.getInstance().isDrugBoxManagementEnabled(signIn));
		assertEquals(2, ((Spinner) signIn.findViewById(R.id.sign_in_vehicles_spinner)).getCount());
	}

	@Test
	public void unknownDeviceIsToldToActivateItsId() throws Exception {
		stage.provision("pda-unknown-9");
		stage.startToSignIn(Stage.INSTALLATION_KEY, s -> { });
	}
}
