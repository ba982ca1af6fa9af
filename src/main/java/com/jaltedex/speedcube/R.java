package com.jaltedex.speedcube;

public final class R {
    public static final class array {
        public static final int CubeTypes=0x7f060000;
        public static final int CubeValues=0x7f060001;
        public static final int InspectionTimerOptions=0x7f060002;
        public static final int InspectionTimerValues=0x7f060003;
        public static final int HapticTitles=0x7f060004;
        public static final int HapticTimes=0x7f060005;
        public static final int HapticWhenTitles=0x7f060006;
        public static final int HapticWhenOptions=0x7f060007;
        public static final int ModalHelpText=0x7f060008;
        public static final int Records=0x7f060009;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int DarkRed=0x7f070000;
        public static final int DarkGreen=0x7f070001;
        public static final int White=0x7f070002;
        public static final int Black=0x7f070003;
        public static final int DarkGray=0x7f070004;
        public static final int Gray=0x7f070005;
        public static final int TransBlack=0x7f070006;
    }
    public static final class drawable {
        public static final int aboutlogo=0x7f020000;
        public static final int cube1=0x7f020001;
        public static final int cube2=0x7f020002;
        public static final int cube3=0x7f020003;
        public static final int cube4=0x7f020004;
        public static final int cube5=0x7f020005;
        public static final int cube6=0x7f020006;
        public static final int cube7=0x7f020007;
        public static final int cube8=0x7f020008;
        public static final int cube9=0x7f020009;
        public static final int darkbutton=0x7f02000a;
        public static final int darkbuttondown=0x7f02000b;
        public static final int darkbuttonup=0x7f02000c;
        public static final int graygradient=0x7f02000d;
        public static final int ic_menu_clear_playlist=0x7f02000e;
        public static final int ic_menu_close_clear_cancel=0x7f02000f;
        public static final int ic_menu_delete=0x7f020010;
        public static final int ic_menu_help=0x7f020011;
        public static final int ic_menu_preferences=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int thumb1=0x7f020014;
        public static final int thumb2=0x7f020015;
        public static final int thumb3=0x7f020016;
        public static final int thumb4=0x7f020017;
        public static final int thumb5=0x7f020018;
        public static final int thumb6=0x7f020019;
        public static final int thumb7=0x7f02001a;
        public static final int thumb8=0x7f02001b;
        public static final int thumb9=0x7f02001c;
        public static final int transwin=0x7f02001d;
    }
    public static final class id {
        public static final int TimerLayout=0x7f0b001d;
        public static final int TimerLayoutTop=0x7f0b001e;
        public static final int textViewTimerClock=0x7f0b001f;
        public static final int textViewScramble=0x7f0b0020;
        public static final int TimerLayoutPartTwo=0x7f0b0021;
        public static final int imageViewTimerCubeImage=0x7f0b0022;
        public static final int tableLayoutScoreBoardTimer=0x7f0b0023;
        public static final int textViewTimer=0x7f0b0024;
        public static final int ScrollView01=0x7f0b001a;
        public static final int tableLayoutScoreBoard=0x7f0b0019;
        public static final int tableLayoutHistory=0x7f0b001b;
        public static final int MainLayout=0x7f0b0010;
        public static final int linearLayoutMiddle=0x7f0b0011;
        public static final int linearLayoutCubeChooser=0x7f0b0012;
        public static final int imageCubeChooser=0x7f0b0013;
        public static final int DescriptionLayout=0x7f0b0014;
        public static final int titleCubeChooser=0x7f0b0015;
        public static final int descSingleCubeChooser=0x7f0b0016;
        public static final int descAverageCubeChooser=0x7f0b0017;
        public static final int linearLayoutTables=0x7f0b0018;
        public static final int deleteall=0x7f0b0026;
        public static final int edit=0x7f0b0027;
        public static final int preferences=0x7f0b0025;
        public static final int about=0x7f0b0028;
        public static final int quit=0x7f0b0029;
        public static final int CubePickerLayout=0x7f0b0005;
        public static final int CubeGrid=0x7f0b0007;
        public static final int spinnerTarget=0x7f0b0008;
        public static final int LinearLayout01=0x7f0b0009;
        public static final int LinearLayout02=0x7f0b000a;
        public static final int TextView01=0x7f0b0006;
        public static final int TextView02=0x7f0b000b;
        public static final int ExportButton=0x7f0b000c;
        public static final int emptyMessage=0x7f0b000d;
        public static final int rowTimeStamp=0x7f0b000e;
        public static final int rowTime=0x7f0b000f;
        public static final int AboutLayout=0x7f0b0000;
        public static final int AboutUpperLayout=0x7f0b0001;
        public static final int AboutImageView=0x7f0b0002;
        public static final int AboutTextView=0x7f0b0003;
        public static final int AboutCloseButton=0x7f0b0004;
        public static final int buttonStart=0x7f0b001c;
    }
    public static final class layout {
        public static final int main=0x7f030005;
        public static final int cubepicker=0x7f030001;
        public static final int history=0x7f030003;
        public static final int historyrow=0x7f030004;
        public static final int custom_spinner_item=0x7f030002;
        public static final int about=0x7f030000;
        public static final int timer=0x7f030006;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int buttonChooseCubeText=0x7f080002;
        public static final int buttonStartText=0x7f080003;
        public static final int textViewScoreBoardTitleText=0x7f080004;
        public static final int textViewHistoryTitleText=0x7f080005;
        public static final int textViewTimerText=0x7f080006;
        public static final int spinnerCubeChooserPrompt=0x7f080007;
        public static final int textViewHistoryEmptyText=0x7f080008;
        public static final int about_text=0x7f080009;
        public static final int ConfirmDeleteEntry=0x7f08000b;
        public static final int ConfirmDeleteEntryDateTime=0x7f08000c;
        public static final int ConfirmDeleteEntrySolveTime=0x7f08000d;
        public static final int FileCreateFailed=0x7f08000e;
        public static final int PrintStreamFailed=0x7f08000f;
        public static final int ExportSuccess=0x7f080010;
        public static final int HistoryHint=0x7f080011;
        public static final int ExportButtonText=0x7f080012;
        public static final int ClickForMore=0x7f080013;
        public static final int LifetimeAverage=0x7f080014;
        public static final int LifetimeBest=0x7f080015;
        public static final int AverageOfLast=0x7f080016;
        public static final int NoSolvesYet=0x7f080017;
        public static final int DeleteAllWarning=0x7f080018;
        public static final int Yes=0x7f080019;
        public static final int No=0x7f08001a;
        public static final int ScrambleStringTitle=0x7f08001b;
        public static final int CubePickerTitle=0x7f08001c;
        public static final int MenuTitlePreferences=0x7f08001d;
        public static final int MenuTitleDeleteAllRecords=0x7f08001e;
        public static final int MenuTitleEditHistory=0x7f08001f;
        public static final int MenuTitleAbout=0x7f080020;
        public static final int MenuTitleQuit=0x7f080021;
        public static final int DescriptionSingleTemplate=0x7f080022;
        public static final int DescriptionAverageTemplate=0x7f080023;
        public static final int version=0x7f08000a;
        public static final int title=0x7f080000;
    }
    public static final class style {
        public static final int TranslucentBlackDialogTheme=0x7f090000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
