/*
 * Builds random scramble strings for NxN cubes, Megaminx, Square-1 and Pyraminx. For NxN,
 * GenerateScramble draws axis, slice and amount triples and buffers the picks for the current axis
 * in AxisSlice. When the axis changes, MakeMoves turns that buffer into integer move codes, and
 * MoveSequenceToString renders the codes as notation. For Square-1, Sq1Scramble draws turns and
 * lets Sq1DoMove check and apply each one on a 24-slot piece model, then Sq1ScrambleString groups
 * the turns into "(top,bottom) /" tuples. The NxN path depends on CubeLayers and AlwaysChangeAxis,
 * which the constructor sets.
 */
package com.jaltedex.speedcube;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class Scrambler {
	private int CubeLayers = 3;
	private Boolean MultiSlice = true;
	private Boolean AlwaysChangeAxis = false;
	
	public Scrambler(int layers, Context ParentContext) {
		CubeLayers = layers;
		// When this preference is true, the rejection loop in GenerateScramble refuses any pick on
		// the previous axis, so each pick starts a new axis.
		AlwaysChangeAxis = PreferenceManager.getDefaultSharedPreferences(ParentContext).getBoolean("alwayschangeaxis", false);
		Log.d("ACA",Boolean.toString(AlwaysChangeAxis));
	}

	/* 
	 * NxNxN Scrambling
	 */
	
	// Turns the slice amounts of one axis into encoded moves ((slice * 6 + face) * 4 + direction)
	private ArrayList<Integer> MakeMoves(ArrayList<Integer> AxisSlice, int CubeLayers, int LastAxis) {		
		ArrayList<Integer> MoveSequence = new ArrayList<Integer>();
		
		// Slices in the far half of the axis are written as turns of the opposite face. Their
		// depth is mirrored and the amount flipped (0<->2, 1 unchanged), because turning from the
		// other side reverses direction.
		for (int Slice = 0;Slice < CubeLayers;Slice++) {
			if (AxisSlice.get(Slice) != 0) {				
				int Amount = AxisSlice.get(Slice) - 1;
				int SemiAxis = LastAxis;
				int SlicesFromFace = Slice;
				if (((Slice + Slice) + 1) >= CubeLayers) {
					SemiAxis += 3;
					SlicesFromFace = (CubeLayers - 1) - SlicesFromFace;
					Amount = 2 - Amount;
				}
				// For example, with 2 twistable layers, slice 1 on axis 0 with stored value 1
				// gives SemiAxis 3, depth 0 and amount 2, so the code is (0*6+3)*4+2 = 14.
				MoveSequence.add(((SlicesFromFace * 6 + SemiAxis) * 4) + Amount);
			}
		}
		return MoveSequence;
	}
	
	private ArrayList<Integer> GenerateScramble(Integer SequenceLength) {		
		Random Chaos = new Random(System.currentTimeMillis());
	
		int TwistableLayers = CubeLayers;
		
		// On odd cubes the middle slice is dropped, so a 3x3 has slices 0 and 1, which MakeMoves
		// maps to the two outer faces.
		if ((CubeLayers & 1) != 0)
			TwistableLayers--;
		
		ArrayList<Integer> AxisSlice = new ArrayList<Integer>(); // turn amount + 1 per slice on the current axis (0 = not turned)
		ArrayList<Integer> AxisAmount= new ArrayList<Integer>(); // number of slices turned by each amount on the current axis

		
		ArrayList<Integer> MoveSequence = new ArrayList<Integer>(); 
		

		int LastAxis = -1;
		for (int index=0;index<TwistableLayers;index++) 
			AxisSlice.add(0);
		for (int index=0;index<3;index++) 
			AxisAmount.add(0);

		// Counts picks buffered on the current axis and not yet flushed. A slice can't be picked
		// twice on one axis, so this equals the number of moves MakeMoves will emit for it.
		int Moved = 0;
		
		// The loop stops once flushed plus pending moves exceed SequenceLength, so the result
		// holds SequenceLength+1 codes. MoveSequenceToString prints only the first size-1 of them.
		while (MoveSequence.size() + Moved <= SequenceLength) {
			int Axis = 0;
			int Slice = 0;
			int Amount = 0;

			// Loop until we find one we want
			do {
				// Choose an axis, slice, and amount
				Axis   = Chaos.nextInt(3);
				// A pick on the last axis is redrawn if its slice already moved on this axis. The
				// second clause applies only when MultiSlice is off and the cube is even, and it
				// rejects picks once some amount covers half the slices.
				Slice  = Chaos.nextInt(TwistableLayers);
				Amount = Chaos.nextInt(3);
			} while (((Axis == LastAxis) && (AxisSlice.get(Slice) != 0 || AlwaysChangeAxis)) // don't output moves of the same axis unless we haven't twisted this slice yet and changing the axis isn't forced
					|| ((Axis == LastAxis) && !MultiSlice && TwistableLayers == CubeLayers && ((AxisAmount.get(0) * 2 == TwistableLayers) 
					|| (AxisAmount.get(1) * 2 == TwistableLayers) 
					|| (AxisAmount.get(2) * 2 == TwistableLayers) 
					|| ((AxisAmount.get(Amount) + 1) * 2 == TwistableLayers 
							&& AxisAmount.get(0) + AxisAmount.get(1) - AxisAmount.get(Amount) > 0)))); // don't output invalid scrambles
			
		    // if this is a new axis, add the slice moves of the previous axis
			if (Axis != LastAxis) { 
				// The first time through, LastAxis is -1 but AxisSlice is all zero, so MakeMoves
				// adds nothing.
				MoveSequence.addAll(MakeMoves(AxisSlice, TwistableLayers, LastAxis));
			
				//reset slicing info across axis changes
				for (int index=0;index<TwistableLayers;index++)
					AxisSlice.set(index,0);
				for (int index=0;index<3;index++)
					AxisAmount.set(index,0);
				Moved = 0;
			
				LastAxis = Axis;
			} 
			// AxisAmount tallies picks per amount on this axis for the MultiSlice check above.
			AxisAmount.set(Amount,AxisAmount.get(Amount) + 1);
			Moved += 1;
			
			// remember the amount for this slice
			AxisSlice.set(Slice,Amount + 1);
		}
		
		// add the moves of the last axis
		MoveSequence.addAll(MakeMoves(AxisSlice, TwistableLayers, LastAxis));
		
		return MoveSequence;
	};
	
	private String MoveSequenceToString(ArrayList<Integer> MoveSequence) {
		String Output = "";
		int LineLength = 10;
		
		// size-1 is the printed move count: 15 moves (2x2) wrap every 8 and 25 moves (3x3) every
		// 9.
		if (MoveSequence.size()-1 == 15)
			LineLength = 8;
		
		if (MoveSequence.size()-1 == 25)
			LineLength = 9;
		
		for (int i = 0; i < MoveSequence.size()-1; i++) {
			if (i > 0) {
				if ((i % LineLength) == 0)
					Output = Output + "\n";					
				else
					Output = Output + " ";
			}
			// Moves with no prefix get a trailing space so they match the width of wide or
			// numbered moves such as "Rw2" or "3R2".
			Boolean ExtraSpaceNeeded = false;
			
			// This decodes (depth*6+face)*4+amount. For 14: 14>>2=3, face 3 is 'U', depth 0,
			// amount 2 prints "'", giving "U'".
			int SlicesFromFace = MoveSequence.get(i) >> 2;
			int Face = SlicesFromFace % 6;
			
			SlicesFromFace = (SlicesFromFace - Face) / 6;

			if (SlicesFromFace != 0 && CubeLayers <= 5 && !MultiSlice)
				Output += "dlburf".charAt(Face);
			else if (CubeLayers <= 5 && MultiSlice) {
				Output += "DLBURF".charAt(Face);
				if (SlicesFromFace != 0)
					Output += "w";
				else
					ExtraSpaceNeeded = true;
			}
			else {
				if (SlicesFromFace != 0)
					Output += (SlicesFromFace + 1);
				else if (CubeLayers > 5)
					ExtraSpaceNeeded = true;

				Output += "DLBURF".charAt(Face);
			}

			int Direction = (MoveSequence.get(i) & 0x03);
			
			Output += (" 2'".charAt(Direction));
			
			if (ExtraSpaceNeeded)
				Output += " ";
		}

		return Output;
	}
	
	public String GetScramble() {
	    int[] scrambleLengths = {15, 25, 40, 60, 80, 100};
		// Indexed by CubeLayers-2, so 2x2 gets 15 moves and 7x7 gets 100; other layer counts fall
		// outside the array.
		return GetScramble(scrambleLengths[CubeLayers-2]);
	}

	public String GetScramble(int NumberOfMoves) {
		return MoveSequenceToString(GenerateScramble(NumberOfMoves));
	}
	
	/*
	 * Megaminx Scrambling
	 */
	
	public String GetMegaMinxScramble() {
		return GetMegaMinxScramble(10,7);
	}
	
	public String GetMegaMinxScramble(int LineLength, int NumberOfLines) {
		Random Chaos = new Random(System.currentTimeMillis());
		
		String ScrambleString = new String();

		for (int line = 0;line < NumberOfLines;line++) {
			for (int i=0;i<LineLength;i++) {
					// Each line alternates D and R, starting with D, each randomly "++" or "--",
					// then ends with U or U'.
					ScrambleString += "DR".charAt(i % 2);
											
					ScrambleString += (Chaos.nextBoolean() ? "++" : "--");
											
					ScrambleString += " ";
			}
			ScrambleString += 'U';
			ScrambleString += (Chaos.nextBoolean() ? " " : "'");
			ScrambleString += "\n";
		}
		
		return ScrambleString;
	}

	/*
	 * Square-1 Scrambling Code
	 */

	public String GetSq1Scramble() {
		return Sq1ScrambleString(Sq1Scramble(40));
	}
	private ArrayList<Integer> Sq1Scramble(Integer SequenceLength) {
		// Slots 0-11 are the top layer and 12-23 the bottom. Two adjacent slots with the same
		// number are one wide piece, which a turn may not split.
		Integer[]         Sq1Pieces        = {0,0,1,2,2,3,4,4,5,6,6,7,8,9,9,10,11,11,12,13,13,14,15,15};
		ArrayList<Integer> Sq1MoveSequences = new ArrayList<Integer>();
		
		Integer LastKind = -1;
		Integer zCount = 0;
		Double  Move = 0.0;
		for (int index=0;index < SequenceLength;index++) {
			do {
				// The previous turn limits the next one. After a middle move, only a nonzero top
				// or bottom turn is allowed. After a top turn, a bottom or middle turn. After a
				// bottom turn, only a middle turn.
				if (LastKind == 0 ) {
					Move = Math.floor(Math.random() * 22) - 11;
					if (Move >= 0)
						Move += 1;
				} else if (LastKind == 1) {
					Move = Math.floor(Math.random() * 12) - 11;                         // bottom or middle moves
				} else if (LastKind == 2) {
					Move = 0.0;                                       // middle move
				} else {
					Move = Math.floor(Math.random() * 23) - 11;                               // any move
				}
			} while ((zCount > 1 && (-6 <= Move && Move < 0)) || Sq1DoMove(Move.intValue(),Sq1Pieces));


			if (Move > 0)
				LastKind = 1;
			else if (Move < 0)
				LastKind = 2;
			else {
				LastKind = 0;
				zCount += 1;
			}
				
			Sq1MoveSequences.add(Move.intValue());
		}
		return Sq1MoveSequences;
	}
	
	private boolean Sq1DoMove(Integer InputMove, Integer[] Sq1Pieces) {
		Integer Move = InputMove;
		
		// middle layer turn
		if (Move == 0) {
			// A middle turn swaps slots 6-11 with slots 12-17. It is always legal and returns
			// false.
			for (Integer i = 0; i < 6; i++) {
				Integer Temp = Sq1Pieces[i + 12];
				Sq1Pieces[i + 12] = Sq1Pieces[i + 6];
				Sq1Pieces[i +  6] = Temp;
			}			
		} else if (Move > 0) {
			// A top turn of m becomes the start slot 12-m. The cut there and the opposite cut six
			// slots away must both fall between different pieces.
			Move = 12 - Move;
			
			if (Sq1Pieces[Move] == Sq1Pieces[Move - 1] ||
				(Move < 6  && Sq1Pieces[Move + 6 ] == Sq1Pieces[Move + 5]) ||
				(Move > 6  && Sq1Pieces[Move - 6 ] == Sq1Pieces[Move - 7]) ||
				(Move == 6 && Sq1Pieces[0        ] == Sq1Pieces[11]))
				return true;
			else {
				ArrayList<Integer> TempPieces = new ArrayList<Integer>();
				
				for (Integer i = 0; i < 12; i++)
					TempPieces.add(i,Sq1Pieces[i]);

				Integer source = Move;
				// Rotates the top so slot i takes the old piece at (Move+i) mod 12.
				for (Integer i = 0;i < 12;i++) {
					Sq1Pieces[i] = TempPieces.get(source);
					if (source == 11)
						source = 0;
					else
						source += 1;
				}
			}
		} else if (Move < 0) {
			// A bottom turn of -m checks the cuts at slot 12+m and six slots away, then rotates
			// the bottom layer in the same way.
			Move *= -1;
			
			if (Sq1Pieces[Move + 12] == Sq1Pieces[Move + 11] ||
				(Move < 6  && Sq1Pieces[Move + 18] == Sq1Pieces[Move + 17]) ||
				(Move > 6  && Sq1Pieces[Move +  6] == Sq1Pieces[Move +  5]) ||
				(Move == 6 && Sq1Pieces[12       ] == Sq1Pieces[23]))
				return true;
			else {
				ArrayList<Integer> TempPieces = new ArrayList<Integer>();
				
				for (Integer i = 0; i < 12; i++)
					TempPieces.add(i,Sq1Pieces[i + 12]);

				Integer source = Move;
				for (Integer i = 0;i < 12;i++) {
					Sq1Pieces[i + 12] = TempPieces.get(source);
					if (source == 11)
						source = 0;
					else
						source += 1;
				}

			}
			
		}
		
		return false;
	}
	
	private String Sq1ScrambleString(ArrayList<Integer> Sq1MoveSequences) {
		String OutputString = "";
		
		Integer LastKind = -1;
		Integer NumMoves = 0;
		Integer TotalMoves = 0;
		
		for (Integer index = 0; index < Sq1MoveSequences.size() - 1; index++) {
			if (Sq1MoveSequences.get(index) == 0) {
				TotalMoves++;
			}
		}
		
		Integer LineLength = 5;
		// Wraps every 5 tuples, or every 4 when the sequence holds 15 middle moves.
		if (TotalMoves + 1 == 16)
			LineLength = 4;
		
		for (Integer index = 0; index < Sq1MoveSequences.size(); index++) {
			Integer Move = Sq1MoveSequences.get(index);
			
			if (Move == 0) { //print "\n" after every LineLength middle moves
				if (LastKind == -1) // print (0,0) at beginning if move is center slice
					OutputString += "( 0, 0)";
				if (LastKind == 1) // print " 0)" if previous move cut the top layer
					OutputString += " 0)";
				if (LastKind == 2) // print ")" if previous move cut the bottom layer
					OutputString += ")";
				LastKind = 0;
				NumMoves += 1;
				OutputString += (NumMoves % LineLength == 0 ? "\n" : " ");
			} else if (Move > 0) {
				// Top turns 7-11 are shown as -5 to -1. Below, bottom turns -6 to -11 are shown as
				// 6 to 1.
				if (Move > 6)
					Move -= 12;
				
				OutputString += "(" + (Move > 0 ? " " : "") + Move + ",";
				LastKind = 1;
			} else if (Move < 0) {
				// A bottom turn with no top turn before it gets an explicit zero top part.
				if (LastKind <= 0) //if previous turn was zero or none
					OutputString += "( 0,";
				if (Move <= -6)
					Move += 12;
				
				OutputString += (Move > 0 ? " " : "") + Move;
				LastKind = 2;
			}
		}
		if (LastKind == 1) // print " 0" if move ends with top layer turn
			OutputString += " 0";
		if (LastKind != 0) // print ")" at end if the move didn't end in a slice twist
			OutputString += ")\n";
		
		// The last character is a trailing space or newline and is dropped. For example, [3,-2,0]
		// builds "( 3,-2) " and returns "( 3,-2)".
		return OutputString.substring(0,OutputString.length() - 1);
	}
	
	/*
	 * Pyraminx Scrambling Code
	 */
	private ArrayList<Integer> PyraminxScramble(Integer SequenceLength) {
		ArrayList<Integer> MoveSequence = new ArrayList<Integer>();
		
        Integer i = 0;
        // Each tip t gets a random 0-2 turns, and zero turns are skipped. Tip codes 4-7 print as
        // lowercase letters, and each tip used counts toward SequenceLength.
        for (Integer t = 0;t < 4;t++) {
                Double k = Math.floor(Math.random() * 3);
                if (k != 0) {
                        MoveSequence.add(i*2,t + 4);
                        MoveSequence.add(i*2+1,k.intValue());
                        i += 1;
                }
        }


        Double ls = -1.0;
        // Main moves pick faces 0-3 and never repeat the previous face. k is 1 or 2, and 2 prints
        // as a prime.
        while (i < SequenceLength) {
                Double j;
                do {
                        j = Math.floor(Math.random() * 4);
                } while (ls >= 0 && j.doubleValue() == ls.doubleValue());
                ls = j;
                Double k = Math.floor(Math.random() * 2) + 1;
                MoveSequence.add(i*2,j.intValue());
                MoveSequence.add(i*2+1,k.intValue());
                i += 1;
        }

		return MoveSequence;
	}

	private String PyraminxScrambleString(ArrayList<Integer> MoveSequence) {
		String OutputString = "";
		
        for (Integer i=0;i<MoveSequence.size();i+=2) {
                OutputString += "LRBUlrbu".charAt(MoveSequence.get(i   ));
                OutputString += MoveSequence.get(i+1) == 2 ? "'" : " ";
                // A newline follows every 10th move, counting tips.
                OutputString += (((i/2+1) % 10 == 0) ? "\n" : " " );
        }
		
		return OutputString;
	}
	
	public String GetPyraminxScramble() {
		return PyraminxScrambleString(PyraminxScramble(20));
	}
}
