/*
 * Shows a page of nineteen buttons. Each button is labelled from title and bound to the command
 * string in order at the same index. All clicks go to onClick, which matches the button id, passes
 * the matching order entry to sendCmd for the BluetoothSPP link, and shows that same string in a
 * toast. The mapping holds only while title, order, the layout's button ids and the onClick cases
 * stay aligned by index: button N uses title[N-1] and order[N-1].
 */
package com.mitenia.parentclient.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.bluetooth.BluetoothSPP;
import com.mitenia.parentclient.util.Utils;

@SuppressLint({ "NewApi", "ValidFragment" })
public class FragFristPage  extends Fragment implements View.OnClickListener {
	
	private ListView mList;
	
	// title and order are parallel arrays of nineteen entries each. Index i both labels and drives
	// button i+1, so a new button needs an entry at the same index in both arrays, a findViewById,
	// a listener, a setText and an onClick case.
	private String title[] = {"大家好", "很开心", "我喜欢", "答年龄", "是男孩", "没女友", "插翅飞", "有爸妈", "都爱我", "说本领", 
			"冷笑话", "不替人", "下雨" , "东方明珠", "讲故事", "说相声", "背唐诗", "背悯农", "拍照"};
	
	// These strings are sent unchanged over Bluetooth and also serve as the toast text, so the
	// toast shows exactly what was sent.
	private String order[] = {"<lycmd201>", "<lycmd202>", "<lycmd203>", "<lycmd204>", "<lycmd205>", "<lycmd206>",
			"<lycmd207>", "<lycmd208>", "<lycmd209>", "<lycmd210>", "<lycmd211>", "<lycmd212>", "<lycmd213>" , 
			"<lycmd214>", "<lycmd215>", "<lycmd216>", "<lycmd217>", "<lycmd218>", "<lycmd219>"};

	//蓝牙实例
	private BluetoothSPP bt;
	
	// With this constructor bt stays null, so button presses send nothing. Only the
	// BluetoothSPP constructor yields a working page.
	public FragFristPage(){}
	public FragFristPage(BluetoothSPP bt){
		this.bt = bt;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null root, the layout's root layout params are not resolved against any parent;
		// the fragment machinery attaches the returned view itself.
		View view = inflater.inflate(R.layout.frag_debug_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.title);
		// The header text is a fixed literal and is not derived from any other value.
		tv.setText("8.30");
		// Each lookup assumes the layout defines the id. A missing id returns null, and the
		// setOnClickListener call below then throws a NullPointerException.
		Button button1 = (Button) view.findViewById(R.id.button1);
		Button button2 = (Button) view.findViewById(R.id.button2);
		Button button3 = (Button) view.findViewById(R.id.button3);
		Button button4 = (Button) view.findViewById(R.id.button4);
		Button button5 = (Button) view.findViewById(R.id.button5);
		Button button6 = (Button) view.findViewById(R.id.button6);
		Button button7 = (Button) view.findViewById(R.id.button7);
		Button button8 = (Button) view.findViewById(R.id.button8);
		Button button9 = (Button) view.findViewById(R.id.button9);
		Button button10 = (Button) view.findViewById(R.id.button10);
		Button button11 = (Button) view.findViewById(R.id.button11);
		Button button12 = (Button) view.findViewById(R.id.button12);
		Button button13 = (Button) view.findViewById(R.id.button13);
		Button button14 = (Button) view.findViewById(R.id.button14);
		Button button15 = (Button) view.findViewById(R.id.button15);
		Button button16 = (Button) view.findViewById(R.id.button16);
		Button button17 = (Button) view.findViewById(R.id.button17);
		Button button18 = (Button) view.findViewById(R.id.button18);
		Button button19 = (Button) view.findViewById(R.id.button19);
		
		// All nineteen buttons share this fragment as their listener, so onClick has to tell them
		// apart by view id.
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		button10.setOnClickListener(this);
		button11.setOnClickListener(this);
		button12.setOnClickListener(this);
		button13.setOnClickListener(this);
		button14.setOnClickListener(this);
		button15.setOnClickListener(this);
		button16.setOnClickListener(this);
		button17.setOnClickListener(this);
		button18.setOnClickListener(this);
		button19.setOnClickListener(this);
		// Labels follow the same index rule as onClick. For example, button4 shows title[3], and
		// pressing it sends order[3].
		button1.setText(title[0]);
		button2.setText(title[1]);
		button3.setText(title[2]);
		button4.setText(title[3]);
		button5.setText(title[4]);
		button6.setText(title[5]);
		button7.setText(title[6]);
		button8.setText(title[7]);
		button9.setText(title[8]);
		button10.setText(title[9]);
		button11.setText(title[10]);
		button12.setText(title[11]);
		button13.setText(title[12]);
		button14.setText(title[13]);
		button15.setText(title[14]);
		button16.setText(title[15]);
		button17.setText(title[16]);
		button18.setText(title[17]);
		button19.setText(title[18]);
		
		return view;
	}
	
	
	@Override
	public void onClick(View view) {
		// Example: pressing button5 matches R.id.button5, sends order[4] and toasts it. Any id not
		// listed here matches no case and does nothing.
		switch (view.getId()) {
		case R.id.button1:
			sendCmd(order[0]);
			// The toast runs whether or not sendCmd sent anything, so it still shows the command
			// when bt is null.
			Utils.showToast(getActivity().getApplicationContext(), order[0]);
			break;
		case R.id.button2:
			sendCmd(order[1]);
			Utils.showToast(getActivity().getApplicationContext(), order[1]);
			break;
		case R.id.button3:
			sendCmd(order[2]);
			Utils.showToast(getActivity().getApplicationContext(), order[2]);
			break;
		case R.id.button4:
			sendCmd(order[3]);
			Utils.showToast(getActivity().getApplicationContext(), order[3]);
			break;
		case R.id.button5:
			sendCmd(order[4]);
			Utils.showToast(getActivity().getApplicationContext(), order[4]);
			break;
		case R.id.button6:
			sendCmd(order[5]);
			Utils.showToast(getActivity().getApplicationContext(), order[5]);
			break;
		case R.id.button7:
			sendCmd(order[6]);
			Utils.showToast(getActivity().getApplicationContext(), order[6]);
			break;
		case R.id.button8:
			sendCmd(order[7]);
			Utils.showToast(getActivity().getApplicationContext(), order[7]);
			break;
		case R.id.button9:
			sendCmd(order[8]);
			Utils.showToast(getActivity().getApplicationContext(), order[8]);
			break;	
		case R.id.button10:
			sendCmd(order[9]);
			Utils.showToast(getActivity().getApplicationContext(), order[9]);
			break;
		case R.id.button11:
			sendCmd(order[10]);
			Utils.showToast(getActivity().getApplicationContext(), order[10]);
			break;
		case R.id.button12:
			sendCmd(order[11]);
			Utils.showToast(getActivity().getApplicationContext(), order[11]);
			break;
		case R.id.button13:
			sendCmd(order[12]);
			Utils.showToast(getActivity().getApplicationContext(), order[12]);
			break;
		case R.id.button14:
			sendCmd(order[13]);
			Utils.showToast(getActivity().getApplicationContext(), order[13]);
			break;
		case R.id.button15:
			sendCmd(order[14]);
			Utils.showToast(getActivity().getApplicationContext(), order[14]);
			break;
		case R.id.button16:
			sendCmd(order[15]);
			Utils.showToast(getActivity().getApplicationContext(), order[15]);
			break;
		case R.id.button17:
			sendCmd(order[16]);
			Utils.showToast(getActivity().getApplicationContext(), order[16]);
			break;
		case R.id.button18:
			sendCmd(order[17]);
			Utils.showToast(getActivity().getApplicationContext(), order[17]);
			break;
		case R.id.button19:
			sendCmd(order[18]);
			Utils.showToast(getActivity().getApplicationContext(), order[18]);
			break;
		}
	}
	
	// bt.send is called with true; a null bt (a page recreated by the system) sends nothing.
	private void sendCmd(String cmd){
		if (bt == null) {
			return;
		}
		bt.send(cmd, true);
	}
}
