/*
 * Runs a two-phase Bluetooth discovery for a BlackJackCanvas owner and reports progress by setting
 * the owner's title, error text, delay and state fields. During the device inquiry, devices whose
 * major class matches are collected into pending. When the inquiry completes, devices are
 * service-searched one at a time: each serviceSearchCompleted starts the next search through
 * searchNextDevice until pending is empty. Matching service records and names are stored in the
 * owner's lists through BlackJackCanvas's static accessors. A terminated inquiry or service search
 * clears the discovery objects and lists and returns the owner to state 5.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class  BtDiscoveryListener implements DiscoveryListener {

	/**
	 * Devices found during the inquiry that have not been service-searched yet; searchNextDevice
	 * takes them from the front, one per search.
	 */
	private Vector pending; // pending device record when searching
    public final BlackJackCanvas owner;

    public BtDiscoveryListener(BlackJackCanvas canvas) {
		owner = canvas;
		pending = new Vector();
	}

	public final void deviceDiscovered(RemoteDevice bthAddr, DeviceClass bthClass) {
		// Only devices whose major device class equals 0x0200 are kept, and contains() drops
		// repeats when the same device is reported again.
		if (bthClass.getMajorDeviceClass()==0x0200 && !pending.contains(bthAddr)) {
			pending.addElement(bthAddr);
		}
	}

	public final void inquiryCompleted(int discType) {
		switch (discType) {
			case DiscoveryListener.INQUIRY_COMPLETED: {
				// An inquiry that kept no device ends in an alert (2000 delay, state 10);
				// otherwise the per-device service searches begin.
				if (pending.size() == 0) {
					owner.delayTime = 2000;
					owner.errorText = "No devices found!";
					owner.setTitle(owner.alertTitle, 0);
					owner.state = 10;
                    System.out.println("L 5339, state = 10");
				} else {
					searchNextDevice();
				}
			}
			break;
			case DiscoveryListener.INQUIRY_TERMINATED: {
				// On cancellation the agent, listener and both result lists are dropped, and the
				// owner goes back to the Bluetooth menu title in state 5.
				owner.discoveryAgent = null;
				owner.inquiryListener = null;
                BlackJackCanvas.setServiceRecords(owner,null);
                BlackJackCanvas.setServiceNames(owner,null);
				
				owner.setTitle(owner.bluetoothMenu[0][0], 0);
				owner.state = 5;
                    System.out.println("state = 5");
			}
			break;
			case DiscoveryListener.INQUIRY_ERROR: {
				owner.delayTime = 10000;
				owner.errorText = "Search error!";
				owner.setTitle(owner.alertTitle, 0);
				owner.state = 10;
                    System.out.println("L 5446, state = 10");
			}
			break;
		}
	}

	private void searchNextDevice() {
		// Every device has been searched, so the collected records decide between an alert and the
		// selection state.
		if (pending.isEmpty()) {
            if (BlackJackCanvas.getServiceRecords(owner).size() == 0) {
                owner.delayTime = 2000;
                owner.errorText = "No service found!";
				owner.setTitle(owner.alertTitle, 0);
				owner.state = 10;
                    System.out.println("L 5373, state = 10");
                } else {
                    // Each record's host device name is appended to the owner's device names in
                    // record order; getFriendlyName(false) does not force a fresh remote query.
                    for (int i = 0; i < BlackJackCanvas.getServiceRecords(owner).size(); i++) {
                        try {
                            ServiceRecord rec = (ServiceRecord) BlackJackCanvas.getServiceRecords(owner).elementAt(i);
                            RemoteDevice dev = rec.getHostDevice();
                            String devName = dev.getFriendlyName(false);
                            BlackJackCanvas.getDeviceNames(owner).addElement(devName);
                        } catch (Exception ex) {
                        }
                    }
                    owner.setTitle(owner.clientSelectLabels[0], 
                                    BlackJackCanvas.getServiceNames(owner).size());
                    owner.state = 9;
                    System.out.println("L 5469, state = 9");
		}
		} else {
			UUID[] uuidSet = new UUID[1];
			// The search uses a 128-bit UUID (second argument false) and asks for attribute
			// 0x0100, which servicesDiscovered reads back as a String name.
			uuidSet[0] = new UUID("E1DE6329BCD04BF2A4C2EC37C205A8B5", false);
			int[] attrSet = {0x0100};
			RemoteDevice dev = (RemoteDevice) pending.firstElement(); // fetch the first search device for scanning service..
			// The device is removed before its search starts, so the recursive retry after an
			// exception always moves on and stops once pending is empty.
			pending.removeElementAt(0);
			try {
                System.out.println("L 5484: try to service search! Device: "+dev.getFriendlyName(false));
                BlackJackCanvas.setServiceSearchId(owner,owner.discoveryAgent.searchServices(attrSet,uuidSet,dev,owner.inquiryListener));
            } catch (Exception ex) {
                System.out.println("L 5489: Meet exception: "+ex.toString());
                searchNextDevice();
			}
		}
	}

	public final void servicesDiscovered(int transId, ServiceRecord[] servRecord) {
		ServiceRecord rec = servRecord[0];
		if (rec != null) {
			// The attribute value is cast to String, and a matching record and its name are
			// appended together, so both lists share indexes.
			String name = (String) rec.getAttributeValue(0x0100).getValue();
			if (name.equals("Acme-BlackJack")) {
                BlackJackCanvas.getServiceRecords(owner).addElement(rec);
                BlackJackCanvas.getServiceNames(owner).addElement(name);
            }
		}
	}
	
	public final void serviceSearchCompleted(int transId, int responseCode) {
		System.out.println("L Kai: serviceSearchCompleted: "+transId+": "+responseCode);
        // The search id is reset to -1 whenever a search ends; any response code other than
        // terminated moves on to the next pending device.
        BlackJackCanvas.setServiceSearchId(owner,-1);
        if (responseCode == SERVICE_SEARCH_TERMINATED) {
			owner.discoveryAgent = null;
			owner.inquiryListener = null;
            BlackJackCanvas.setServiceRecords(owner,null);
            BlackJackCanvas.setServiceNames(owner,null);
			
			owner.setTitle(owner.bluetoothMenu[0][0], 0);
			owner.state = 5;
                    System.out.println("state = 5");
		} else {
			searchNextDevice();
		}
	}

}
